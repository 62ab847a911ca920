/*
 * Implements TPMessage over a native message reached through mJniPointer. ID, sequence number,
 * data length and parameters are read and written by native methods, and the payload buffer is
 * wrapped in a TPByteArrayJNI on first use. A message either owns its native object (default
 * constructor, freed in finalize) or is attached to an existing pointer, which finalize leaves
 * alone. The static block loads the libraries and runs nativeSetup once per class load.
 */
package com.jaltatia.applibs.util;

import base.common.util.Logger;

public class TPMessageJNI implements TPMessage {
    private static final String TAG = "TPMessageJNI";

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("AppLibs");
        Logger.log(TAG, "nativeSetup");
        nativeSetup();
    }

    public TPMessageJNI() {
        mJniPointer = nativeConstruct();
        mIsAttached = false;
    }

    /**
     * Wraps a native message owned elsewhere; marking it attached stops finalize from freeing it.
     */
    public TPMessageJNI(long jniPointer) {
        mJniPointer = jniPointer;
        mIsAttached = true;
    }

    @Override
    public TPByteArray array() {
        // Checked again under the lock so that two threads racing here build only one wrapper. The
        // buffer address and size are captured when that wrapper is built.
        if (mByteArray == null) {
            synchronized (this) {
                if (mByteArray == null) {
                    mByteArray = new TPByteArrayJNI(nativeGetBufferPointer(), nativeGetBufferSize());
                }
            }
        }
        return mByteArray;
    }

    @Override
    public TPMessage copyFrom(TPMessage other) {
        // other must be a TPMessageJNI or the cast throws ClassCastException; the native call's
        // result is returned as is.
        return nativeCopyFrom(((TPMessageJNI) other).getJniPointer());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Only owned messages are freed; nativeFinalize takes no argument, so the native side
            // locates its object from this instance.
            if (!mIsAttached) {
                nativeFinalize();
            }
        } finally {
            super.finalize();
        }
    }

    public long getJniPointer() {
        return mJniPointer;
    }

    @Override
    public String toString() {
        // Each field is read through a separate native getter.
        return "TPMessageJNI{" +
                "id = " + this.getID() +
                ", seqNum = " + this.getSeqNum() +
                ", param0 = " + this.getParam0() +
                ", param1 = " + this.getParam1() +
                ", paramL = " + this.getParamL() +
                '}';
    }

    private native TPMessage nativeCopyFrom(long other);

    private native long nativeConstruct();

    private native void nativeFinalize();

    private native long nativeGetBufferPointer();

    private native int nativeGetBufferSize();

    private static native void nativeSetup();

    @Override
    public native int getDataLength();

    @Override
    public native int getID();

    @Override
    public native int getParam0();

    @Override
    public native int getParam1();

    @Override
    public native long getParamL();

    @Override
    public native int getSeqNum();

    @Override
    public native TPMessage setDataLength(int length);

    @Override
    public native TPMessage setID(int id);

    @Override
    public native TPMessage setParam0(int param0);

    @Override
    public native TPMessage setParam1(int param1);

    @Override
    public native TPMessage setParamL(long paramL);

    @Override
    public native TPMessage setSeqNum(int seqNum);

    private final long mJniPointer;
    private TPByteArray mByteArray;
    private final boolean mIsAttached;
}
