package com.jaltatia.foundation.bean;

import java.io.Serializable;

/**
 * A Wi-Fi network found by a scan: SSID, BSSID, signal level (0-4), auth mode (0 open) and
 * encryption; the password and the hidden flag are set when the user picks it.
 */
public class TPWifiScanResult implements Serializable {
    private String mSsid;
    private String mBssid;
    private int mRssi;
    private int mAuth;
    private int mEncryption;
    private String mPassword;
    private boolean mHidden;

    public TPWifiScanResult(String ssid, String bssid, int rssi, int auth, int encryption) {
        mSsid = ssid;
        mBssid = bssid;
        mRssi = rssi;
        mAuth = auth;
        mEncryption = encryption;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getBssid() {
        return mBssid;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getAuth() {
        return mAuth;
    }

    public int getEncryption() {
        return mEncryption;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }
}
