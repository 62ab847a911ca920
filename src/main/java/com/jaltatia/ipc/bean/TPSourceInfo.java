package com.jaltatia.ipc.bean;

/**
 * Describes the app and the phone to the data recorder: app name and version, OS name and
 * version, phone model and screen size ("width*height"), then four more fields the app leaves
 * empty.
 */
public class TPSourceInfo {
    public final String appName;
    public final String appVersion;
    public final String osName;
    public final String osVersion;
    public final String deviceModel;
    public final String screenSize;
    public final String extra1;
    public final String extra2;
    public final String extra3;
    public final String extra4;

    public TPSourceInfo(String appName, String appVersion, String osName, String osVersion, String deviceModel,
                        String screenSize, String extra1, String extra2, String extra3, String extra4) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.screenSize = screenSize;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }
}
