package com.jaltatia.ipc.bean;

/**
 * The device being onboarded: its MAC address and whether it can be set up through its own
 * access point.
 */
public class DeviceBeanForOnboarding {
    private String mDeviceMac;
    private boolean mSupportAp;

    public DeviceBeanForOnboarding(String deviceMac, boolean supportAp) {
        mDeviceMac = deviceMac;
        mSupportAp = supportAp;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isSupportAp() {
        return mSupportAp;
    }
}
