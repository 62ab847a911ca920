/*
 * Holds the details of the newest app version the cloud offers. All values are set once in the
 * constructor and are exposed through getters only, with no setters, so an instance does not
 * change after it is built.
 */
package com.jaltatia.ipc.bean;

/**
 * The newest app version the cloud offers. Upgrade level 2000 is a forced upgrade, 1000 one that
 * may be ignored.
 */
public class IPCAppVersionInfo {
    private int mUpgradeLevel;
    private int mAppSize;
    private String mVersionName;
    private int mVersionCode;
    private String mVersionLog;
    private String mAppDownloadUrl;

    /**
     * Values are stored as given, without checks, so null strings pass through to the getters.
     */
    public IPCAppVersionInfo(int upgradeLevel, int appSize, String versionName, int versionCode, String versionLog, String appDownloadUrl) {
        mUpgradeLevel = upgradeLevel;
        mAppSize = appSize;
        mVersionName = versionName;
        mVersionCode = versionCode;
        mVersionLog = versionLog;
        mAppDownloadUrl = appDownloadUrl;
    }

    public int getUpgradeLevel() {
        return mUpgradeLevel;
    }

    public int getAppSize() {
        return mAppSize;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionLog() {
        return mVersionLog;
    }

    public String getAppDownloadUrl() {
        return mAppDownloadUrl;
    }
}
