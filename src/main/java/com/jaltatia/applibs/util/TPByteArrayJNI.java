package com.jaltatia.applibs.util;

/**
 * Wraps a native buffer by its pointer and size. The buffer belongs to the native object that
 * handed it over (a TPMessageJNI); this wrapper never frees it.
 */
public class TPByteArrayJNI implements TPByteArray {
    private final long mBufferPointer;
    private final int mBufferSize;

    public TPByteArrayJNI(long bufferPointer, int bufferSize) {
        mBufferPointer = bufferPointer;
        mBufferSize = bufferSize;
    }
}
