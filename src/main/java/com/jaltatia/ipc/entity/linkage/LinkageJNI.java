/*
 * Owns a native object created in the constructor and exposes its handle as a long; the handle is
 * released by nativeFinalize when the garbage collector finalizes this wrapper.
 */
package com.jaltatia.ipc.entity.linkage;

public class LinkageJNI {
    private final long mJniPointer;

    public LinkageJNI() {
        mJniPointer = nativeConstruct();
    }

    private native long nativeConstruct();

    private native void nativeFinalize();

    public long getJniPointer() {
        return mJniPointer;
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs in finally, so it still happens when nativeFinalize throws.
        try {
            nativeFinalize();
        } finally {
            super.finalize();
        }
    }
}
