// Stand-in for React Native's ReactInstanceManager: holds the packages the host hands to React Native; no JS runtime is started here.
package com.facebook.react;

import java.util.List;

public class ReactInstanceManager {
    private final List<ReactPackage> mPackages;

    ReactInstanceManager(List<ReactPackage> packages) {
        mPackages = packages;
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }
}
