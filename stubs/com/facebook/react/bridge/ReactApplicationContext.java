// Stand-in for React Native's ReactApplicationContext: the application context the native modules are given.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** What native code emitted to the JS side, as "name: data", in order; the JS side is not run here. */
    public final List<String> emittedEvents = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> emittedEvents.add(eventName + ": " + data);
        return (T) emitter;
    }
}
