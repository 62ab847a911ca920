/*
 * createNativeModules keeps the React context and returns a single RctAppContext module;
 * createViewManagers returns none. sendDataToJS emits a named string event through the kept
 * context's RCTDeviceEventEmitter. Events sent before createNativeModules has run are dropped.
 */
package com.jaltatia.ipc.ui.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's React Native package: hands React Native the "AndroidAppContext" module and pushes
 * named events to the JS side.
 */
public class AppReactPackage implements ReactPackage {
    /**
     * Set when React Native builds the modules and replaced on each later build.
     */
    private ReactApplicationContext mReactContext;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RctAppContext(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    public void sendDataToJS(String eventName, String data) {
        // Without a context yet, the event is silently dropped.
        if (mReactContext != null) {
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }
}
