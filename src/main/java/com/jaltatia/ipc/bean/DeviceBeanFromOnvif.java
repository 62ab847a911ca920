/*
 * Holds an IP-keyed entity extended with a MAC address, a numeric ID and a port, and passes it
 * between Android components as a Parcelable. The IP and type live in the inherited fields mIp and
 * mType. writeToParcel and the Parcel constructor must list the five fields in the same order,
 * because Parcel reads are positional.
 */
package com.jaltatia.ipc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceBeanFromOnvif extends SearchedEntity implements Parcelable {
    private long mId;
    private String mMac;
    private int mPort;

    /**
     * Uses the one-argument parent constructor, so the type keeps whatever value that constructor
     * gives it.
     */
    public DeviceBeanFromOnvif(String ip, String mac, long id, int port) {
        super(ip);
        mMac = mac;
        mId = id;
        mPort = port;
    }

    public DeviceBeanFromOnvif(String ip, String mac, long id, int type, int port) {
        super(ip, type);
        mMac = mac;
        mId = id;
        mPort = port;
    }

    public long getId() {
        return mId;
    }

    public String getMac() {
        return mMac;
    }

    public int getPort() {
        return mPort;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    @Override
    public String toString() {
        return "DeviceBeanFromOnvif{" +
                "mMac='" + mMac + '\'' +
                ", mId=" + mId +
                ", ip=" + mIp +
                ", type=" + mType +
                ", port=" + mPort +
                '}';
    }

    /**
     * Reads MAC, ID, IP, type and port in exactly writeToParcel's order; changing one side without
     * the other shifts every later value. The parent's no-argument constructor runs first, then
     * mIp and mType are set directly.
     */
    protected DeviceBeanFromOnvif(Parcel in) {
        mMac = in.readString();
        mId = in.readLong();
        mIp = in.readString();
        mType = in.readInt();
        mPort = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMac);
        dest.writeLong(mId);
        dest.writeString(mIp);
        dest.writeInt(mType);
        dest.writeInt(mPort);
    }

    /**
     * Lets a Parcel rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<DeviceBeanFromOnvif> CREATOR = new Creator<DeviceBeanFromOnvif>() {
        @Override
        public DeviceBeanFromOnvif createFromParcel(Parcel in) {
            return new DeviceBeanFromOnvif(in);
        }

        @Override
        public DeviceBeanFromOnvif[] newArray(int size) {
            return new DeviceBeanFromOnvif[size];
        }
    };
}
