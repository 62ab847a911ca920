/*
 * Models a home that holds rooms, categories and devices, with lookups that walk these lists
 * linearly. A home whose id is "-1" counts as the default home. getEmptyHomeForDefault builds such
 * a home with all three lists empty, while the plain constructor leaves them null, so the lookups
 * and toString need the lists assigned first. getRoomOfDevice delegates to each room's
 * isDeviceInRoom, and the static list search delegates to isDeviceInHome.
 */
package com.jaltatia.ipc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBean implements Serializable {
    public String id;
    public String name;
    public ArrayList<RoomBean> roomList;
    public ArrayList<CategoryBean> categoryList;
    public ArrayList<DeviceBean> deviceList;

    public HomeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Allocating all three lists means the has-checks return false instead of callers hitting
     * null.
     */
    public static HomeBean getEmptyHomeForDefault(String name) {
        HomeBean homeBean = new HomeBean("-1", name);
        homeBean.deviceList = new ArrayList<>();
        homeBean.roomList = new ArrayList<>();
        homeBean.categoryList = new ArrayList<>();
        return homeBean;
    }

    /**
     * Throws if id is null; the "-1" id set by getEmptyHomeForDefault is what makes this true.
     */
    public boolean isDefaultHome() {
        return this.id.equals("-1");
    }

    public boolean hasDevice() {
        return deviceList != null && deviceList.size() > 0;
    }

    public boolean hasRoom() {
        return roomList != null && roomList.size() > 0;
    }

    public boolean hasCategory() {
        return categoryList != null && categoryList.size() > 0;
    }

    /**
     * Returns the first room whose id matches, or null; throws if roomList is null.
     */
    public RoomBean getRoomById(String roomId) {
        for (RoomBean room : roomList) {
            if (room.id.equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    public RoomBean getRoomByName(String name) {
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).name.equals(name)) {
                return roomList.get(i);
            }
        }
        return null;
    }

    /**
     * Needs a non-null deviceList and compares uuids exactly and case-sensitively.
     */
    public boolean isDeviceInHome(String devID) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).uuid.equals(devID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching room in list order wins, and every room must have a non-null device list.
     */
    public RoomBean getRoomOfDevice(String uuid) {
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).isDeviceInRoom(uuid)) {
                return roomList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first home that contains the uuid, or null when none does or the list is empty.
     */
    public static HomeBean getHomeBeanInListByDeviceUUID(ArrayList<HomeBean> homeBeans, String uuid) {
        for (int i = 0; i < homeBeans.size(); i++) {
            if (homeBeans.get(i).isDeviceInHome(uuid)) {
                return homeBeans.get(i);
            }
        }
        return null;
    }

    /**
     * Calls toString on each list, so it throws for a bean from the plain constructor until all
     * three lists are set.
     */
    @Override
    public String toString() {
        return "HomeBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", roomList='" + roomList.toString() + '\'' +
                ", categoryList='" + categoryList.toString() + '\'' +
                ", deviceList='" + deviceList.toString() + '\'' +
                '}';
    }
}
