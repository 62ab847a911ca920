package com.jaltatia.applibs.util;

/**
 * A native byte buffer, held by its pointer and size.
 */
public class TPByteArrayJNI implements TPByteArray {

    private final long mJniPointer;
    private final int mSize;

    public TPByteArrayJNI(long jniPointer, int size) {
        mJniPointer = jniPointer;
        mSize = size;
    }
}
