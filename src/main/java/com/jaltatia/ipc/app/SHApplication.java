/*
 * Application class that hosts React Native. It builds one ReactNativeHost from a fixed package
 * list plus a shared AppReactPackage, supplies SHAppContext through the parent's createAppContext
 * hook, installs MultiDex when the base context is attached and initialises SoLoader after the
 * parent's onCreate.
 */
package com.jaltatia.ipc.app;

import android.content.Context;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.ui.rn.AppReactPackage;
import com.wheelpicker.WheelPickerPackage;

import java.util.Arrays;
import java.util.List;

import androidx.multidex.MultiDex;

public class SHApplication extends IpcApplication implements ReactApplication {
    private static final boolean ENABLED = true;
    /**
     * A single static instance. getReactPackage returns the same object placed in the host's
     * package list, so callers reach the package the React instance uses.
     */
    private static final AppReactPackage reactPackage = new AppReactPackage();

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static AppReactPackage getReactPackage() {
        return reactPackage;
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host loads the JavaScript bundle packaged with the
            // app rather than one from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNGestureHandlerPackage(),
                    new LinearGradientPackage(),
                    new NetInfoPackage(),
                    new WheelPickerPackage(),
                    new RNCWebViewPackage(),
                    reactPackage
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    protected IPCAppContext createAppContext() {
        return new SHAppContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before classes from secondary dex files are loaded.
        // On API 21 and later the call does nothing.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.init(this, false);
    }
}
