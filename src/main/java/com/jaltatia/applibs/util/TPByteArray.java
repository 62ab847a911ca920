package com.jaltatia.applibs.util;

/**
 * A byte buffer handed across from the native layer.
 */
public interface TPByteArray {
}
