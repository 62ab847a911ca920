// Stand-in for React Native's ReadableMap: a map handed over from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    int getInt(String name);

    String getString(String name);
}
