/*
 * Exposes a native lock paired with a condition variable. The constructor creates the handle once
 * and each method passes it to the matching native call; finalize releases it when the object is
 * collected. Callers are expected to hold the lock, via condLock, around the wait and signal
 * calls, the usual condition-variable pattern.
 */
package com.jaltatia.applibs.util;

import base.common.util.Logger;

public class TPCondMutexJNI {
    static {
        // The shared C++ runtime is loaded before AppLibs, the library that provides this class's
        // native methods.
        System.loadLibrary("c++_shared");
        System.loadLibrary("AppLibs");
        Logger.log("TPCondMutexJNI", "nativeSetup");
    }

    public TPCondMutexJNI() {
        mCondMutexPointer = nativeConstruct();
    }

    public void condLock() {
        nativeLock(mCondMutexPointer);
    }

    public void condUnlock() {
        nativeUnlock(mCondMutexPointer);
    }

    public void condVarSafeSignal() {
        nativeCondVarSafeSignal(mCondMutexPointer);
    }

    public void condVarSignal() {
        nativeCondVarSignal(mCondMutexPointer);
    }

    /**
     * millSeconds goes to native code unchanged; nothing is returned, so a caller cannot tell a
     * timeout from a signal.
     */
    public void condVarTimedWait(long millSeconds) {
        nativeCondVarTimedWait(mCondMutexPointer, millSeconds);
    }

    public void condVarWait() {
        nativeCondVarWait(mCondMutexPointer);
    }

    public long getPointer() {
        return mCondMutexPointer;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFinalize(mCondMutexPointer);
        } finally {
            super.finalize();
        }
    }

    /**
     * Final, so every call on one instance uses the same native object; getPointer hands it to
     * callers.
     */
    private final long mCondMutexPointer;

    private native long nativeConstruct();

    private native void nativeCondVarSafeSignal(long pointer);

    private native void nativeCondVarSignal(long pointer);

    private native void nativeCondVarTimedWait(long pointer, long millSeconds);

    private native void nativeCondVarWait(long pointer);

    private native void nativeFinalize(long pointer);

    private native void nativeLock(long pointer);

    private native void nativeUnlock(long pointer);
}
