package com.jaltatia.ipc.bean;

/**
 * A device found on the local network: its IP address and type (0 camera, 1 video recorder).
 */
public class SearchedEntity {
    protected String mIp;
    protected int mType;

    public SearchedEntity() {
    }

    public SearchedEntity(String ip) {
        mIp = ip;
    }

    public SearchedEntity(String ip, int type) {
        mIp = ip;
        mType = type;
    }

    public String getIp() {
        return mIp;
    }

    public int getType() {
        return mType;
    }

    public boolean isIPC() {
        return mType == 0;
    }

    public boolean isNVR() {
        return mType == 1;
    }
}
