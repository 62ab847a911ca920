/*
 * Wraps a native heat-map generator whose address is kept in pointer. The constructor creates it
 * and finalize releases it. getBitmap asks native code for the width and height, allocates an
 * ARGB_8888 bitmap of that size, and lets native code fill it. saveToAlbum hands the url string to
 * native code along with the same handle.
 */
package com.jaltatia.applibs;

import android.graphics.Bitmap;

public class TPHeatMapGeneratorJNI {

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(nativeGetHeatMapWidth(pointer), nativeGetHeatMapHeight(pointer), Bitmap.Config.ARGB_8888);
        // The bitmap is discarded and null is returned when the native fill reports failure, so
        // callers must check the result before drawing it.
        return nativeFillBitmap(pointer, bitmap) ? bitmap : null;
    }

    public long getPointer() {
        return pointer;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFinalize(pointer);
        }
        finally {
            super.finalize();
        }
    }

    public TPHeatMapGeneratorJNI() {
        pointer = nativeConstruct();
    }

    public int saveToAlbum(String url){
        return nativeSaveHeatMapToAlbum(pointer, url);
    }

    /**
     * Stays 0 only until the constructor stores the native handle.
     */
    private long pointer = 0;

    private native int nativeGetHeatMapWidth(long pointer);

    private native int nativeGetHeatMapHeight(long pointer);

    private native boolean nativeFillBitmap(long pointer, Object object);

    private native long nativeConstruct();

    private native void nativeFinalize(long pointer);

    private native int nativeSaveHeatMapToAlbum(long pointer, String url);
}
