// Stand-in for React Native's WritableArray: an array handed to JS, kept here as a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    public void pushMap(WritableMap map) {
        mValues.add(map);
    }

    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
