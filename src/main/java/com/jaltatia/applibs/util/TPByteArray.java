package com.jaltatia.applibs.util;

/**
 * A byte buffer of the native layer.
 */
public interface TPByteArray {
}
