/*
 * Models a room with an id, a name, an icon type and a device list, where id "-1" marks the
 * default room. isDeviceInRoom scans the device list by uuid and needs that list to be non-null.
 */
package com.jaltatia.ipc.entity;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomBean implements Serializable {
    public String id;
    public String name;
    public int iconType;
    public ArrayList<DeviceBean> deviceList;

    /**
     * Reads only id and name, in that order, from the parcel; iconType stays 0 and deviceList
     * stays null.
     */
    protected RoomBean(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public RoomBean(String id, String name, int iconType) {
        this.id = id;
        this.name = name;
        this.iconType = iconType;
    }

    public boolean hasDevice() {
        return deviceList != null && deviceList.size() != 0;
    }

    public boolean isDefaultRoom() {
        return this.id.equals("-1");
    }

    public boolean isDeviceInRoom(String uuid) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }
}
