// Stand-in for the native methods of SHAppContext (the smart-home part of the native library): a Robolectric shadow over StandInCloud's homes, rooms, devices, linkages and timers.
package com.jaltatia.ipc.core;

import com.jaltatia.ipc.bean.TaskInfo;
import com.jaltatia.ipc.entity.BodySensorLogBean;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.ElectricPriceInfoBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.entity.SHPowerUsageDetailBean;
import com.jaltatia.ipc.entity.SHTodayPowerUsageInfoBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageThenBean;

import com.jaltatia.ipc.common.TPEditTextValidator.SanityCheckResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Homes and categories are app beans made by class name, as in ShadowIPCAppContext. */
@Implements(className = "com.jaltatia.ipc.core.SHAppContext")
public class ShadowSHAppContext extends ShadowIPCAppContext {
    static final int ERR_ROOM_LIMIT = -83002;
    static final int ERR_ROOM_NAME_EXISTS = -83013;
    static final int ERR_LINKAGE_LIMIT = -83021;
    static final int ERR_KEY_CONFLICT = -83044;
    static final int ROOM_LIMIT = 16;
    static final int LINKAGE_LIMIT = 256;
    static final int TIMER_LIMIT = 30;

    /** The linkages last asked for by requestUpdateLinkageList: of a device, or of a home. */
    private String linkageDeviceUuid;
    private String linkageHomeId;

    @Override
    @Implementation
    protected long appInitNative(String AppName, String AppVersion, String AppKey, String AppSecret,
                                 String UrlCloudDebug, int CloudTimeout, boolean SaveLog) {
        return 1L;
    }

    @Implementation
    protected TaskInfo appGetTaskInfoNative(long nativePt, int terminalUUID) {
        return super.appGetTaskInfoNative(nativePt, terminalUUID);
    }

    /** Checks common to the device requests: logged in, device known, device online. */
    private int deviceError(StandInCloud.Device device, boolean needOnline) {
        if (cloud().user == null) {
            return StandInCloud.ERR_NOT_LOGGED_IN;
        }
        if (device == null) {
            return StandInCloud.ERR_DEVICE_NOT_EXIST;
        }
        return needOnline && !device.online() ? StandInCloud.ERR_DEVICE_OFFLINE : 0;
    }

    private int request(int error) {
        return error != 0 ? failOrZero(error) : okRequest();
    }

    // ---- homes and rooms ----
    @Implementation
    protected String getCurrentHomeGroupIDNative(long nativePt) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return null;
        }
        if (cloud.home(cloud.user.currentHomeId) == null) {
            cloud.user.currentHomeId = cloud.user.homes.isEmpty() ? null : cloud.user.homes.get(0).id;
        }
        return cloud.user.currentHomeId;
    }

    @Implementation
    protected void setCurrentHomeGroupIDNative(long nativePt, String id) {
        if (cloud().user != null) {
            cloud().user.currentHomeId = id;
        }
    }

    @Implementation
    protected ArrayList<Object> getHomeListNative(long nativePt) {
        StandInCloud cloud = cloud();
        ArrayList<Object> homes = new ArrayList<>();
        if (cloud.user == null) {
            return homes;
        }
        for (StandInCloud.Home home : cloud.user.homes) {
            ArrayList<RoomBean> rooms = new ArrayList<>();
            for (StandInCloud.Room room : home.rooms) {
                RoomBean roomBean = new RoomBean(room.id, room.name, room.iconType);
                roomBean.deviceList = devicesOf(home.id, room.id, null);
                rooms.add(roomBean);
            }
            ArrayList<Object> categories = new ArrayList<>();
            for (String category : home.categoryOrder) {
                ArrayList<DeviceBean> devices = devicesOf(home.id, null, category);
                if (!devices.isEmpty()) {
                    Object categoryBean = StandInCloud.newBean("com.jaltatia.ipc.entity.CategoryBean", new Class<?>[]{String.class}, category);
                    StandInCloud.setField(categoryBean, "deviceList", devices);
                    categories.add(categoryBean);
                }
            }
            Object bean = StandInCloud.newBean("com.jaltatia.ipc.entity.HomeBean", new Class<?>[]{String.class, String.class}, home.id, home.name);
            StandInCloud.setField(bean, "roomList", rooms);
            StandInCloud.setField(bean, "categoryList", categories);
            StandInCloud.setField(bean, "deviceList", devicesOf(home.id, null, null));
            homes.add(bean);
        }
        return homes;
    }

    /** The home's devices, those of one room or of one category if given. */
    private ArrayList<DeviceBean> devicesOf(String homeId, String roomId, String category) {
        ArrayList<DeviceBean> list = new ArrayList<>();
        for (StandInCloud.Device device : cloud().user.devices.values()) {
            if (device.homeId.equals(homeId) && (roomId == null || roomId.equals(device.roomId))
                    && (category == null || category.equals(StandInCloud.category(device.found.type)))) {
                list.add(new DeviceBean(device.uuid));
            }
        }
        return list;
    }

    @Implementation
    protected int reqLoadListNative(long nativePt) {
        return request(cloud().user == null ? StandInCloud.ERR_NOT_LOGGED_IN : 0);
    }

    /** The lists are in memory, so no load task is ever still running. */
    @Implementation
    protected int getLoadListTaskIDNative(long nativePt) {
        return 0;
    }

    /** 0 while the cloud answers (logged in), 1 for local control only. */
    @Implementation
    protected int getControlModeNative(long nativePt) {
        return cloud().user != null ? 0 : 1;
    }

    @Implementation
    protected int cloudReqGetAllGroupInfoNative(long nativePt) {
        return reqLoadListNative(nativePt);
    }

    /** The home that the next added device goes to; "-1" is the placeholder home shown before any home exists. */
    @Implementation
    protected int cloudReqSetDeviceBindGroupInfoNative(long nativePt, String deviceInfoGroupJsonStr) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        if (!"-1".equals(deviceInfoGroupJsonStr) && cloud.home(deviceInfoGroupJsonStr) == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        boundHomeId = deviceInfoGroupJsonStr;
        return okRequest();
    }

    @Implementation
    protected int cloudReqSortCategoryNative(long nativePt, ArrayList<String> sortedCategory, String homeId) {
        StandInCloud.Home home = cloud().home(homeId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        List<String> order = new ArrayList<>(sortedCategory);
        for (String category : home.categoryOrder) {
            if (!order.contains(category)) {
                order.add(category);
            }
        }
        home.categoryOrder.clear();
        home.categoryOrder.addAll(order);
        return okRequest();
    }

    @Implementation
    protected int cloudReqSortRoomNative(long nativePt, ArrayList<String> sortedRoom, String homeId) {
        StandInCloud.Home home = cloud().home(homeId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        List<StandInCloud.Room> rooms = new ArrayList<>();
        for (String id : sortedRoom) {
            StandInCloud.Room room = cloud().room(home, id);
            if (room == null) {
                return failOrZero(StandInCloud.ERR_ROOM_NOT_EXIST);
            }
            rooms.add(room);
        }
        for (StandInCloud.Room room : home.rooms) {
            if (!rooms.contains(room)) {
                rooms.add(room);
            }
        }
        home.rooms.clear();
        home.rooms.addAll(rooms);
        return okRequest();
    }

    @Implementation
    protected int cloudReqAddHomeNative(long nativePt, String homeName) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        if (StandInCloud.checkName(homeName) < 0) {
            return failOrZero(StandInCloud.ERR_NAME_INVALID);
        }
        if (cloud.homeNameTaken(homeName, "")) {
            return failOrZero(StandInCloud.ERR_NAME_EXISTS);
        }
        StandInCloud.Home home = cloud.addHome(homeName);
        int id = cloud.newRequest();
        cloud.ok(sink(), id, home.id);
        return id;
    }

    @Implementation
    protected int cloudReqUpdateHomeNameNative(long nativePt, String homeId, String newHomeName) {
        StandInCloud cloud = cloud();
        StandInCloud.Home home = cloud.home(homeId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        if (StandInCloud.checkName(newHomeName) < 0) {
            return failOrZero(StandInCloud.ERR_NAME_INVALID);
        }
        if (cloud.homeNameTaken(newHomeName, homeId)) {
            return failOrZero(StandInCloud.ERR_NAME_EXISTS);
        }
        home.name = newHomeName;
        return okRequest();
    }

    /** Only an empty home can go; its scenes go with it. */
    @Implementation
    protected int cloudReqDeleteHomeGroupNative(long nativePt, String groupId) {
        StandInCloud cloud = cloud();
        StandInCloud.Home home = cloud.home(groupId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        for (StandInCloud.Device device : cloud.user.devices.values()) {
            if (device.homeId.equals(groupId)) {
                return failOrZero(StandInCloud.ERR_HOME_NOT_EMPTY);
            }
        }
        cloud.user.homes.remove(home);
        Iterator<StandInCloud.Linkage> it = cloud.user.linkages.values().iterator();
        while (it.hasNext()) {
            if (groupId.equals(it.next().homeId)) {
                it.remove();
            }
        }
        if (groupId.equals(cloud.user.currentHomeId)) {
            cloud.user.currentHomeId = cloud.user.homes.isEmpty() ? null : cloud.user.homes.get(0).id;
        }
        return okRequest();
    }

    /** The screens send (room name, icon, home id). */
    @Implementation
    protected int cloudReqAddRoomNative(long nativePt, String groupId, int roomIconType, String roomName) {
        StandInCloud cloud = cloud();
        boolean homeLast = cloud.home(roomName) != null;
        String name = homeLast ? groupId : roomName;
        StandInCloud.Home home = cloud.home(homeLast ? roomName : groupId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        if (StandInCloud.checkName(name) < 0) {
            return failOrZero(StandInCloud.ERR_NAME_INVALID);
        }
        for (StandInCloud.Room room : home.rooms) {
            if (room.name.equals(name)) {
                return failOrZero(ERR_ROOM_NAME_EXISTS);
            }
        }
        if (home.rooms.size() >= ROOM_LIMIT) {
            return failOrZero(ERR_ROOM_LIMIT);
        }
        StandInCloud.Room room = new StandInCloud.Room();
        room.id = cloud.newId();
        room.name = name;
        room.iconType = roomIconType;
        home.rooms.add(room);
        int id = cloud.newRequest();
        cloud.ok(sink(), id, room.id);
        return id;
    }

    /** The room's devices stay in the home, in no room. */
    @Implementation
    protected int cloudReqDeleteRoomGroupNative(long nativePt, String groupId, String roomId) {
        StandInCloud cloud = cloud();
        StandInCloud.Home home = cloud.home(groupId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        StandInCloud.Room room = cloud.room(home, roomId);
        if (room == null) {
            return failOrZero(StandInCloud.ERR_ROOM_NOT_EXIST);
        }
        home.rooms.remove(room);
        for (StandInCloud.Device device : cloud.user.devices.values()) {
            if (roomId.equals(device.roomId)) {
                device.roomId = "-1";
            }
        }
        return okRequest();
    }

    @Implementation
    protected int cloudReqUpdateRoomGroupNative(long nativePt, String groupId, String roomId, String roomName, int roomIconType) {
        StandInCloud cloud = cloud();
        StandInCloud.Home home = cloud.home(groupId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        StandInCloud.Room room = cloud.room(home, roomId);
        if (room == null) {
            return failOrZero(StandInCloud.ERR_ROOM_NOT_EXIST);
        }
        if (StandInCloud.checkName(roomName) < 0) {
            return failOrZero(StandInCloud.ERR_NAME_INVALID);
        }
        for (StandInCloud.Room other : home.rooms) {
            if (other != room && other.name.equals(roomName)) {
                return failOrZero(ERR_ROOM_NAME_EXISTS);
            }
        }
        room.name = roomName;
        room.iconType = roomIconType;
        return okRequest();
    }

    /** The screens send (devices, home id, room id); room "-1" or an unknown empty one is no room. */
    @Implementation
    protected int cloudReqMoveDeviceNative(long nativePt, ArrayList<String> deviceIds, String roomId, String groupId) {
        StandInCloud cloud = cloud();
        boolean homeFirst = cloud.home(roomId) != null;
        String homeId = homeFirst ? roomId : groupId;
        String toRoom = homeFirst ? groupId : roomId;
        StandInCloud.Home home = cloud.home(homeId);
        if (home == null) {
            return failOrZero(StandInCloud.ERR_HOME_NOT_EXIST);
        }
        if (toRoom != null && !toRoom.isEmpty() && !"-1".equals(toRoom) && cloud.room(home, toRoom) == null) {
            return failOrZero(StandInCloud.ERR_ROOM_NOT_EXIST);
        }
        for (String uuid : deviceIds) {
            if (cloud.device(uuid) == null) {
                return failOrZero(StandInCloud.ERR_DEVICE_GONE);
            }
        }
        for (String uuid : deviceIds) {
            StandInCloud.Device device = cloud.device(uuid);
            device.homeId = homeId;
            device.roomId = toRoom == null || toRoom.isEmpty() ? "-1" : toRoom;
            String category = StandInCloud.category(device.found.type);
            if (!home.categoryOrder.contains(category)) {
                home.categoryOrder.add(category);
            }
        }
        return okRequest();
    }

    @Implementation
    protected SanityCheckResult sanityCheckSHManagerNative(long nativePt, String username, String urlAddress, String email, String pwd) {
        return check("name", StandInCloud.checkName(username));
    }

    @Implementation
    protected void setNeedShowUserGuideNative(long nativePt, int deviceControllerUiType, boolean needShowUserGuide) {
        cloud().userGuide.put(deviceControllerUiType, needShowUserGuide);
    }

    @Implementation
    protected boolean getNeedShowUserGuideNative(long nativePt, int deviceControllerUiType) {
        Boolean need = cloud().userGuide.get(deviceControllerUiType);
        return need == null || need;
    }

    @Implementation
    protected String getPrivacyPolicyUrlNative(long nativePt) {
        return "file:///android_asset/privacy.html";
    }

    // ---- devices ----
    @Implementation
    protected ArrayList<SHDevBean> getDeviceListNative(long nativePt) {
        ArrayList<SHDevBean> list = new ArrayList<>();
        if (cloud().user != null) {
            for (StandInCloud.Device device : cloud().user.devices.values()) {
                list.add(bean(device));
            }
        }
        return list;
    }

    @Implementation
    protected ArrayList<SHDevBean> getDeviceListByUuidsNative(long nativePt, List<String> deviceUuids) {
        ArrayList<SHDevBean> list = new ArrayList<>();
        for (String uuid : deviceUuids) {
            StandInCloud.Device device = cloud().device(uuid);
            if (device != null) {
                list.add(bean(device));
            }
        }
        return list;
    }

    @Implementation
    protected SHDevBean getDeviceByUuidNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        return device == null ? null : bean(device);
    }

    @Implementation
    protected Object getHomeByDeviceUuidNative(long nativePt, String deviceUuid) {
        StandInCloud.Device device = cloud().device(deviceUuid);
        if (device != null) {
            StandInCloud.Home home = cloud().home(device.homeId);
            return getHomeListNative(nativePt).get(cloud().user.homes.indexOf(home));
        }
        return null;
    }

    /** Gateways (15) and light controllers (11) join in over Wi-Fi; sensors (13, 14) over Zigbee through a gateway. */
    static boolean isZigbee(int type) {
        return type == 13 || type == 14;
    }

    SHDevBean bean(StandInCloud.Device device) {
        StandInCloud.FoundDevice found = device.found;
        SHDevBean bean = new SHDevBean(device.uuid);
        bean.deviceId = device.deviceId;
        bean.name = device.name;
        bean.type = found.type;
        bean.status = found.online ? 1 : 0;
        bean.firmwareVersion = device.firmware;
        bean.newVersion = found.newFirmware != null ? found.newFirmware : device.firmware;
        bean.fwNewNotify = found.newFirmware != null && !found.newFirmware.equals(device.firmware) ? 1 : 0;
        bean.releaseLog = bean.fwNewNotify == 1 ? "Firmware " + found.newFirmware : "";
        bean.deviceLevel = isZigbee(found.type) ? 1 : 0;
        bean.qrCode = found.qrCode();
        bean.switchNum = found.switches;
        bean.switchStatus = device.switchStatus.clone();
        bean.switchIcons = device.switchIcons.clone();
        bean.switchName = device.switchNames.clone();
        bean.wirelessSwitchEnable = device.wirelessEnable.clone();
        bean.buttonNames = found.type == 12 ? device.buttonNames.clone() : new String[0];
        bean.buttonIcons = found.type == 12 ? device.buttonIcons.clone() : new int[0];
        bean.ledStatus = device.led;
        bean.onBoarding = isZigbee(found.type) ? 0x4 : 0x1;
        bean.manageProtocol = found.type == 15 ? 1 : 0;
        bean.electricalApplianceName = device.applianceName;
        bean.switchResId = new int[found.switches];
        bean.resList = new ArrayList<>();
        for (int i = 0; i < found.switches; i++) {
            bean.switchResId[i] = i + 1;
            bean.resList.add(resource(i + 1, device.switchNames[i], 0, 1, device.switchStatus[i]));
        }
        if (found.type == 12 || found.type == 13) {
            int buttons = found.type == 12 ? found.switches : 1;
            for (int i = 0; i < buttons; i++) {
                String name = found.type == 12 ? device.buttonNames[i] : device.name;
                bean.resList.add(resource(100 + i + 1, name, 1, 0, 0));
            }
        }
        if (found.type == 14) {
            SHDevResourceBean sensor = resource(1, device.name, 3, 0, device.sensitivity);
            SHDevAttrBean move = attr(2, 1, device.moveLog.isEmpty() ? 0 : 1);
            sensor.attrList.add(move);
            bean.resList.add(sensor);
        }
        if (device.upgrading) {
            bean.status = 0;
        }
        return bean;
    }

    private static SHDevResourceBean resource(int id, String name, int resType, int ioType, int value) {
        SHDevResourceBean res = new SHDevResourceBean();
        res.id = id;
        res.name = name;
        res.resType = resType;
        res.ioType = ioType;
        res.enable = true;
        res.attrList = new ArrayList<>();
        res.attrList.add(attr(1, 0, value));
        return res;
    }

    private static SHDevAttrBean attr(int attrId, int attrType, int value) {
        SHDevAttrBean attr = new SHDevAttrBean();
        attr.attrId = attrId;
        attr.attrType = attrType;
        attr.enumCount = 2;
        attr.enumValue = new int[]{0, 1};
        attr.enumValueStr = new String[]{"off", "on"};
        attr.intMin = 0;
        attr.intMax = 1;
        attr.curValue = value;
        attr.curValueStr = String.valueOf(value);
        return attr;
    }

    @Implementation
    protected int cloudReqSetDeviceNameNative(long nativePt, String deviceId, String deviceName) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, false);
        if (error == 0 && StandInCloud.checkName(deviceName) < 0) {
            error = StandInCloud.ERR_NAME_INVALID;
        }
        if (error == 0) {
            device.name = deviceName;
        }
        return request(error);
    }

    @Implementation
    protected int cloudReqSetSwitchIconNative(long nativePt, String deviceId, int switchIndex, int switchIconType) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = indexError(device, switchIndex);
        if (error == 0) {
            device.switchIcons[switchIndex] = switchIconType;
        }
        return request(error);
    }

    @Implementation
    protected int cloudReqSetButtonIconNative(long nativePt, String deviceId, int buttonIndex, int buttonIconType) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = indexError(device, buttonIndex);
        if (error == 0) {
            device.buttonIcons[buttonIndex] = buttonIconType;
        }
        return request(error);
    }

    private int indexError(StandInCloud.Device device, int index) {
        int error = deviceError(device, false);
        if (error == 0 && (index < 0 || index >= device.found.switches)) {
            return -83049;
        }
        return error;
    }

    @Implementation
    protected int devReqModifySwitchNameNative(long nativePt, String deviceID, int switchIndex, String switchName) {
        StandInCloud.Device device = cloud().device(deviceID);
        int error = indexError(device, switchIndex);
        if (error == 0) {
            device.switchNames[switchIndex] = switchName;
        }
        return request(error);
    }

    @Implementation
    protected int devReqModifyButtonNameNative(long nativePt, String deviceID, int buttonIndex, String buttonName) {
        StandInCloud.Device device = cloud().device(deviceID);
        int error = indexError(device, buttonIndex);
        if (error == 0) {
            device.buttonNames[buttonIndex] = buttonName;
        }
        return request(error);
    }

    @Implementation
    protected int devReqSetSwitchStatusNative(long nativePt, String deviceId, int index, boolean statusOn) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0 && (index < 0 || index >= device.found.switches)) {
            error = -83049;
        }
        if (error == 0) {
            setSwitch(device, index, statusOn);
        }
        return request(error);
    }

    /** Also keeps the plug's on-time for its power readings. */
    void setSwitch(StandInCloud.Device device, int index, boolean on) {
        boolean wasOn = device.switchStatus[index] == 1;
        device.switchStatus[index] = on ? 1 : 0;
        long now = System.currentTimeMillis();
        if (index == 0 && on && !wasOn) {
            device.onSince = now;
        } else if (index == 0 && !on && wasOn) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            Long seconds = device.onSeconds.get(day);
            device.onSeconds.put(day, (seconds == null ? 0 : seconds) + (now - device.onSince) / 1000);
        }
    }

    @Implementation
    protected int devReqSetWirelessSwitchEnableNative(long nativePt, String deviceId, int index, boolean enable) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0 && (index < 0 || index >= device.found.switches)) {
            error = -83049;
        }
        if (error == 0) {
            device.wirelessEnable[index] = enable;
        }
        return request(error);
    }

    @Implementation
    protected int reqSetLedStatusNative(long nativePt, String deviceId, boolean isOn) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0) {
            device.led = isOn;
        }
        return request(error);
    }

    @Implementation
    protected int reqUpdateElectricalApplianceNameNative(long nativePt, String newName, String electricalAppId) {
        StandInCloud.Device device = cloud().device(electricalAppId);
        int error = deviceError(device, false);
        if (error == 0) {
            device.applianceName = newName;
        }
        return request(error);
    }

    /** The device leaves the account, with its timers; it can be found and added again. */
    @Implementation
    protected int devReqRemoveDeviceNative(long nativePt, String deviceId) {
        StandInCloud cloud = cloud();
        StandInCloud.Device device = cloud.device(deviceId);
        int error = deviceError(device, false);
        if (error == 0) {
            cloud.user.devices.remove(deviceId);
        }
        return request(error);
    }

    @Implementation
    protected int devReqCheckFirmwareUpgradeNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), true));
    }

    @Implementation
    protected int devReqUpgradeNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0 && device.found.newFirmware != null) {
            device.firmware = device.found.newFirmware;
        }
        return request(error);
    }

    @Implementation
    protected int reqGetDeviceControllerInfoNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    @Implementation
    protected int discoveryDeviceNative(long nativePt, String ssid, String bssid) {
        return request(deviceError(cloud().device(ssid), true));
    }

    @Implementation
    protected int devReqAddDeviceByNewQRCodeNative(long nativePt, boolean searchByGroup) {
        return addFound(onboardDevice, boundHomeId);
    }

    @Implementation
    protected boolean SHGetIsGatewayByQRCodeNative(long nativePt) {
        return onboardDevice != null && onboardDevice.type == 15;
    }

    /** Opens the gateway to Zigbee devices. */
    @Implementation
    protected int reqJoinZigbeeNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), true));
    }

    /** The uuid (buffer) of a Zigbee device in reach that is not added yet; empty while none is. */
    @Implementation
    protected int reqZigbeeGetJoinResultNative(long nativePt, String deviceId) {
        int error = deviceError(cloud().device(deviceId), true);
        if (error != 0) {
            return failOrZero(error);
        }
        String joined = "";
        for (StandInCloud.FoundDevice found : cloud().reachable) {
            if (isZigbee(found.type) && found.online && !cloud().added(found)) {
                joined = StandInCloud.uuidOf(found);
                break;
            }
        }
        int id = cloud().newRequest();
        cloud().ok(sink(), id, joined);
        return id;
    }

    /** Adds the joined device to the gateway's home; -9 if this account has it already. */
    @Implementation
    protected int reqAddZigbeeNative(long nativePt, String deviceId, String duration) {
        StandInCloud cloud = cloud();
        StandInCloud.Device gateway = cloud.device(deviceId);
        int error = deviceError(gateway, true);
        if (error != 0) {
            return failOrZero(error);
        }
        StandInCloud.FoundDevice found = null;
        for (StandInCloud.FoundDevice candidate : cloud.reachable) {
            if (StandInCloud.uuidOf(candidate).equals(duration)) {
                found = candidate;
            }
        }
        int id = addFound(found, gateway.homeId);
        StandInCloud.Device joined = found == null ? null : cloud.device(StandInCloud.uuidOf(found));
        if (joined != null) {
            // reached through the gateway: listed under the gateway's device id (getZigBeeSubDevList)
            joined.deviceId = gateway.deviceId;
        }
        return id;
    }

    // ---- power of plugs ----
    private long onSecondsOf(StandInCloud.Device device, int day) {
        Long seconds = device.onSeconds.get(day);
        long total = seconds == null ? 0 : seconds;
        if (day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && device.switchStatus.length > 0 && device.switchStatus[0] == 1) {
            total += (System.currentTimeMillis() - device.onSince) / 1000;
        }
        return total;
    }

    private double price(StandInCloud.Device device) {
        ElectricPriceInfoBean info = (ElectricPriceInfoBean) device.priceInfo;
        try {
            return info != null && info.enable ? Double.parseDouble(info.singlePrice) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Implementation
    protected String getCurrentPowerNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        if (device == null || device.switchStatus.length == 0) {
            return "0";
        }
        return device.switchStatus[0] == 1 && device.online() ? String.valueOf(device.found.watts) : "0";
    }

    @Implementation
    protected int reqGetCurrentPowerNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), true));
    }

    @Implementation
    protected int reqGetTodayPowerUsageInfoNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    @Implementation
    protected SHTodayPowerUsageInfoBean getTodayPowerUsageInfoNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        if (device == null) {
            return null;
        }
        long seconds = onSecondsOf(device, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        double kwh = device.found.watts * seconds / 3600000.0;
        return new SHTodayPowerUsageInfoBean(format(kwh), format(kwh * price(device)), seconds);
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    @Implementation
    protected int reqGetPowerUsageDetailNative(long nativePt, String deviceId, int month) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    /** One entry a day of this month so far. */
    @Implementation
    protected ArrayList<SHPowerUsageDetailBean> getPowerUsageDetailNative(long nativePt, String deviceId) {
        ArrayList<SHPowerUsageDetailBean> list = new ArrayList<>();
        StandInCloud.Device device = cloud().device(deviceId);
        if (device == null) {
            return list;
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= today; day++) {
            long seconds = onSecondsOf(device, day);
            double kwh = device.found.watts * seconds / 3600000.0;
            String avg = format(seconds == 0 ? 0 : device.found.watts);
            list.add(new SHPowerUsageDetailBean(day, avg, format(kwh), seconds, format(kwh * price(device))));
        }
        return list;
    }

    @Implementation
    protected int reqGetElectricPriceInfoNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    @Implementation
    protected ElectricPriceInfoBean getElectricPriceInfoNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        if (device == null) {
            return null;
        }
        if (device.priceInfo == null) {
            return new ElectricPriceInfoBean(false, 0, "", "", "", "", "", "", "");
        }
        return copy((ElectricPriceInfoBean) device.priceInfo);
    }

    @Implementation
    protected int reqSaveElectricPriceInfoNative(long nativePt, String deviceId, ElectricPriceInfoBean electricPriceInfoBean) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, false);
        if (error == 0) {
            device.priceInfo = copy(electricPriceInfoBean);
        }
        return request(error);
    }

    // ---- body sensor ----
    private ArrayList<BodySensorLogBean> logBeans(List<long[]> log) {
        ArrayList<BodySensorLogBean> list = new ArrayList<>();
        for (long[] entry : log) {
            list.add(new BodySensorLogBean(entry[0], (int) entry[1]));
        }
        return list;
    }

    @Implementation
    protected ArrayList<BodySensorLogBean> getBodySensorMoveLogNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        return device == null ? new ArrayList<BodySensorLogBean>() : logBeans(device.moveLog);
    }

    @Implementation
    protected ArrayList<BodySensorLogBean> getBodySensorLightLogNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        return device == null ? new ArrayList<BodySensorLogBean>() : logBeans(device.lightLog);
    }

    @Implementation
    protected int reqGetBodySensorMoveLogNative(long nativePt, String deviceId, boolean isNextPage) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    @Implementation
    protected int reqGetBodySensorLightLogNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), false));
    }

    @Implementation
    protected int reqDeleteBodySensorMoveLogNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, false);
        if (error == 0) {
            device.moveLog.clear();
        }
        return request(error);
    }

    @Implementation
    protected int reqDeleteBodySensorLightLogNative(long nativePt, String deviceId) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, false);
        if (error == 0) {
            device.lightLog.clear();
        }
        return request(error);
    }

    @Implementation
    protected int reqSetBodySensorSensitivityNative(long nativePt, String deviceId, int sensitivity) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0) {
            device.sensitivity = sensitivity;
        }
        return request(error);
    }

    // ---- timers ----
    @Implementation
    protected ArrayList<SHDevTimerBean> getSHDevTimerListNative(long nativePt, String deviceId) {
        ArrayList<SHDevTimerBean> list = new ArrayList<>();
        StandInCloud.Device device = cloud().device(deviceId);
        if (device != null) {
            for (Object timer : device.timers) {
                list.add(((SHDevTimerBean) timer).clone());
            }
        }
        return list;
    }

    @Implementation
    protected int reqGetSHDevTimerListNative(long nativePt, String deviceId) {
        return request(deviceError(cloud().device(deviceId), true));
    }

    private SHDevTimerBean timer(StandInCloud.Device device, String name) {
        for (Object timer : device.timers) {
            if (((SHDevTimerBean) timer).name.equals(name)) {
                return (SHDevTimerBean) timer;
            }
        }
        return null;
    }

    /** A timer without a name is new and gets one; a named one replaces the timer of that name. */
    private int saveTimer(StandInCloud.Device device, SHDevTimerBean timer) {
        SHDevTimerBean saved = timer.clone();
        if (saved.name == null || saved.name.isEmpty()) {
            if (device.timers.size() >= TIMER_LIMIT) {
                return StandInCloud.ERR_TIMER_LIST_FULL;
            }
            saved.name = cloud().newId();
            device.timers.add(saved);
            return 0;
        }
        SHDevTimerBean old = timer(device, saved.name);
        if (old == null) {
            return StandInCloud.ERR_TIMER_NOT_EXIST;
        }
        device.timers.set(device.timers.indexOf(old), saved);
        return 0;
    }

    @Implementation
    protected int reqAddOrUpdateSHDevTimerNative(long nativePt, SHDevTimerBean timer, boolean enable) {
        StandInCloud.Device device = cloud().device(timer.devUuid);
        int error = deviceError(device, true);
        return request(error != 0 ? error : saveTimer(device, timer));
    }

    /** A work mode's timers replace those of the mode the device had. */
    @Implementation
    protected int reqAddSHDevTimersNative(long nativePt, ArrayList<SHDevTimerBean> timers) {
        if (timers.isEmpty()) {
            return okRequest();
        }
        StandInCloud.Device device = cloud().device(timers.get(0).devUuid);
        int error = deviceError(device, true);
        if (error != 0) {
            return failOrZero(error);
        }
        Iterator<Object> it = device.timers.iterator();
        while (it.hasNext()) {
            if (((SHDevTimerBean) it.next()).sceneType >= 0) {
                it.remove();
            }
        }
        for (SHDevTimerBean timer : timers) {
            SHDevTimerBean fresh = timer.clone();
            fresh.name = "";
            error = saveTimer(device, fresh);
            if (error != 0) {
                return failOrZero(error);
            }
        }
        return okRequest();
    }

    @Implementation
    protected int reqDeleteSHDevTimerNative(long nativePt, String deviceId, int channelIndex, int timerIndex, String timerId) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0 && timerId.isEmpty()) {
            // No id: the timers of the device's work mode, all of them.
            device.timers.removeIf(timer -> ((SHDevTimerBean) timer).sceneType >= 0);
        } else if (error == 0) {
            SHDevTimerBean timer = timer(device, timerId);
            if (timer == null) {
                error = StandInCloud.ERR_TIMER_NOT_EXIST;
            } else {
                device.timers.remove(timer);
            }
        }
        return request(error);
    }

    @Implementation
    protected int reqEnableSHDevTimerNative(long nativePt, String deviceId, String timerId, boolean enable) {
        StandInCloud.Device device = cloud().device(deviceId);
        int error = deviceError(device, true);
        if (error == 0) {
            SHDevTimerBean timer = timer(device, timerId);
            if (timer == null) {
                error = StandInCloud.ERR_TIMER_NOT_EXIST;
            } else {
                timer.enable = enable;
            }
        }
        return request(error);
    }

    // ---- linkages (scenes) ----
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T value) {
        if (value == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private LinkageItemBean linkageBean(StandInCloud.Linkage linkage) {
        LinkageItemBean bean = copy((LinkageItemBean) linkage.bean);
        bean.linkageId = linkage.id;
        bean.itemId = String.valueOf(linkage.id);
        bean.isEnabled = linkage.enabled;
        bean.hasProblem = false;
        bean.deviceNum = 0;
        List<String> devices = new ArrayList<>();
        if (bean.linkageIfBean != null && bean.linkageIfBean.listIFAction != null) {
            for (LinkageIfBean.IFAction action : bean.linkageIfBean.listIFAction) {
                collect(devices, action.uuid);
                action.problem = cloud().device(action.uuid) == null ? "device deleted" : null;
                bean.hasProblem |= action.problem != null;
            }
        }
        if (bean.linkageThenBean != null && bean.linkageThenBean.actionList != null) {
            for (LinkageActionBean action : bean.linkageThenBean.actionList) {
                collect(devices, action.uuid);
                StandInCloud.Device device = cloud().device(action.uuid);
                action.problem = device == null ? "device deleted" : !device.online() ? "device offline" : null;
                bean.hasProblem |= device == null;
            }
        }
        bean.deviceNum = devices.size();
        // 1: in effect (runs when executed); 0: a device of it is gone.
        bean.effectType = bean.hasProblem ? 0 : 1;
        return bean;
    }

    private static void collect(List<String> devices, String uuid) {
        if (uuid != null && !devices.contains(uuid)) {
            devices.add(uuid);
        }
    }

    private boolean usesDevice(LinkageItemBean bean, String uuid, boolean inputOnly) {
        if (bean.linkageIfBean != null && bean.linkageIfBean.listIFAction != null) {
            for (LinkageIfBean.IFAction action : bean.linkageIfBean.listIFAction) {
                if (uuid.equals(action.uuid)) {
                    return true;
                }
            }
        }
        if (!inputOnly && bean.linkageThenBean != null && bean.linkageThenBean.actionList != null) {
            for (LinkageActionBean action : bean.linkageThenBean.actionList) {
                if (uuid.equals(action.uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** ofDevice: the linkages of the device last asked for, else those of the home last asked for (or the current one). */
    @Implementation
    protected ArrayList<LinkageItemBean> getLinkageListNative(long nativePt, boolean ofDevice) {
        ArrayList<LinkageItemBean> list = new ArrayList<>();
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return list;
        }
        String homeId = linkageHome(nativePt);
        for (StandInCloud.Linkage linkage : cloud.user.linkages.values()) {
            LinkageItemBean bean = (LinkageItemBean) linkage.bean;
            boolean wanted = ofDevice
                    ? linkageDeviceUuid != null && usesDevice(bean, linkageDeviceUuid, false)
                    : linkage.homeId == null || linkage.homeId.equals(homeId);
            if (wanted) {
                list.add(linkageBean(linkage));
            }
        }
        return list;
    }

    /** Takes a home id, or a device uuid for that device's linkages. */
    @Implementation
    protected int reqUpdateLinkageListNative(long nativePt, String homeId) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        if (cloud.device(homeId) != null) {
            linkageDeviceUuid = homeId;
        } else if (cloud.home(homeId) != null) {
            linkageHomeId = homeId;
        }
        return okRequest();
    }

    private String linkageHome(long nativePt) {
        return cloud().home(linkageHomeId) != null ? linkageHomeId : getCurrentHomeGroupIDNative(nativePt);
    }

    @Implementation
    protected int reqLinkageIdForDeviceAsInput(long nativePt, String deviceUuid) {
        StandInCloud cloud = cloud();
        if (cloud.device(deviceUuid) == null) {
            return failOrZero(StandInCloud.ERR_DEVICE_GONE);
        }
        long found = 0;
        for (StandInCloud.Linkage linkage : cloud.user.linkages.values()) {
            if (usesDevice((LinkageItemBean) linkage.bean, deviceUuid, true)) {
                found = linkage.id;
                break;
            }
        }
        int id = cloud.newRequest();
        cloud.answer(sink(), id, 0, 0, found, String.valueOf(found).getBytes());
        return id;
    }

    @Implementation
    protected LinkageItemBean getLinkageByIdNative(long nativePt, long linkageId) {
        StandInCloud.Linkage linkage = cloud().user == null ? null : cloud().user.linkages.get(linkageId);
        return linkage == null ? null : linkageBean(linkage);
    }

    @Implementation
    protected LinkageItemBean getLinkageBeanByPointerNative(long nativePt, long linkageItemPt) {
        Object held = cloud().linkageSlots.get(linkageItemPt);
        return held instanceof LinkageItemBean ? copy((LinkageItemBean) held) : null;
    }

    @Implementation
    protected LinkageItemBean getExecLinkageResultNative(long nativePt, long linkageUuid) {
        Object held = cloud().linkageSlots.get(-linkageUuid);
        if (held instanceof LinkageItemBean) {
            return copy((LinkageItemBean) held);
        }
        return getLinkageByIdNative(nativePt, linkageUuid);
    }

    @Implementation
    protected int reqGetLinkageInfoNative(long nativePt, long linkageId) {
        StandInCloud cloud = cloud();
        return request(cloud.user == null || !cloud.user.linkages.containsKey(linkageId) ? StandInCloud.ERR_LINKAGE_NOT_EXIST : 0);
    }

    private boolean linkageNameTaken(String name, long exceptId) {
        for (StandInCloud.Linkage linkage : cloud().user.linkages.values()) {
            if (linkage.id != exceptId && name != null && name.equals(((LinkageItemBean) linkage.bean).linkageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screens send (linkage, LinkageJNI pointer, cover): the saved linkage is put in the
     * pointer's slot and its id comes back in lparam. A button already used by another linkage
     * is refused unless cover is set, then the other linkage loses that trigger.
     */
    @Implementation
    protected int reqAddLinkageNative(long nativePt, long linkageId, LinkageItemBean linkageItemBean, boolean addOrUpdate) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        long id = linkageItemBean.linkageId;
        StandInCloud.Linkage linkage = cloud.user.linkages.get(id);
        if (id != 0 && linkage == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        if (linkage == null && cloud.user.linkages.size() >= LINKAGE_LIMIT) {
            return failOrZero(ERR_LINKAGE_LIMIT);
        }
        if (linkageNameTaken(linkageItemBean.linkageName, id)) {
            return failOrZero(StandInCloud.ERR_NAME_EXISTS);
        }
        int error = devicesMissing(linkageItemBean);
        if (error != 0) {
            cloud.linkageSlots.put(linkageId, withGoneDevices(linkageItemBean));
            return failOrZero(error);
        }
        StandInCloud.Linkage conflict = buttonConflict(linkageItemBean, id);
        if (conflict != null && !addOrUpdate) {
            return failOrZero(ERR_KEY_CONFLICT);
        }
        if (conflict != null) {
            ((LinkageItemBean) conflict.bean).linkageIfBean.listIFAction.clear();
        }
        if (linkage == null) {
            linkage = new StandInCloud.Linkage();
            linkage.id = Long.parseLong(cloud.newId());
            linkage.homeId = linkageHome(nativePt);
            cloud.user.linkages.put(linkage.id, linkage);
        }
        LinkageItemBean saved = copy(linkageItemBean);
        saved.linkageId = linkage.id;
        linkage.bean = saved;
        linkage.enabled = saved.isEnabled;
        cloud.linkageSlots.put(linkageId, linkageBean(linkage));
        int request = cloud.newRequest();
        cloud.answer(sink(), request, 0, 0, linkage.id, String.valueOf(linkage.id).getBytes());
        return request;
    }

    private int devicesMissing(LinkageItemBean bean) {
        if (bean.linkageIfBean != null && bean.linkageIfBean.listIFAction != null) {
            for (LinkageIfBean.IFAction action : bean.linkageIfBean.listIFAction) {
                if (action.uuid != null && cloud().device(action.uuid) == null) {
                    return StandInCloud.ERR_DEVICE_GONE;
                }
            }
        }
        if (bean.linkageThenBean != null && bean.linkageThenBean.actionList != null) {
            for (LinkageActionBean action : bean.linkageThenBean.actionList) {
                if (action.uuid != null && cloud().device(action.uuid) == null) {
                    return StandInCloud.ERR_DEVICE_GONE;
                }
            }
        }
        return 0;
    }

    /** The linkage as sent, the actions on devices no longer in the account (trigger first) in failList. */
    private LinkageItemBean withGoneDevices(LinkageItemBean bean) {
        LinkageItemBean result = copy(bean);
        if (result.linkageThenBean == null) {
            result.linkageThenBean = new LinkageThenBean();
        }
        result.linkageThenBean.failList = new ArrayList<>();
        if (result.linkageIfBean != null && result.linkageIfBean.listIFAction != null) {
            for (LinkageIfBean.IFAction trigger : result.linkageIfBean.listIFAction) {
                if (trigger.uuid != null && cloud().device(trigger.uuid) == null) {
                    LinkageActionBean gone = new LinkageActionBean();
                    gone.uuid = trigger.uuid;
                    gone.devId = trigger.devId;
                    gone.iError = StandInCloud.ERR_DEVICE_GONE;
                    result.linkageThenBean.failList.add(gone);
                }
            }
        }
        if (result.linkageThenBean.actionList != null) {
            for (LinkageActionBean action : result.linkageThenBean.actionList) {
                if (action.uuid != null && cloud().device(action.uuid) == null) {
                    action.iError = StandInCloud.ERR_DEVICE_GONE;
                    result.linkageThenBean.failList.add(action);
                }
            }
        }
        return result;
    }

    /** Another linkage triggered by the same button (an input resource of type 1). */
    private StandInCloud.Linkage buttonConflict(LinkageItemBean bean, long exceptId) {
        if (bean.linkageIfBean == null || bean.linkageIfBean.listIFAction == null) {
            return null;
        }
        for (LinkageIfBean.IFAction action : bean.linkageIfBean.listIFAction) {
            StandInCloud.Device device = cloud().device(action.uuid);
            if (device == null || action.resource == null || !action.resource.matches("1[0-9][0-9]")) {
                continue;
            }
            for (StandInCloud.Linkage other : cloud().user.linkages.values()) {
                LinkageIfBean ifBean = ((LinkageItemBean) other.bean).linkageIfBean;
                if (other.id == exceptId || ifBean == null || ifBean.listIFAction == null) {
                    continue;
                }
                for (LinkageIfBean.IFAction used : ifBean.listIFAction) {
                    if (action.uuid.equals(used.uuid) && action.resource.equals(used.resource)) {
                        return other;
                    }
                }
            }
        }
        return null;
    }

    @Implementation
    protected int reqTestLinkageNative(long nativePt, LinkageItemBean linkageItemBean, long homeId) {
        int error = devicesMissing(linkageItemBean);
        if (error != 0) {
            return failOrZero(error);
        }
        LinkageItemBean result = run(linkageItemBean);
        cloud().linkageSlots.put(homeId, result);
        return request(result.linkageThenBean != null && result.linkageThenBean.failList != null
                && !result.linkageThenBean.failList.isEmpty() ? -83024 : 0);
    }

    /** Carries out the actions on the devices; those that cannot run go to failList. */
    private LinkageItemBean run(LinkageItemBean bean) {
        LinkageItemBean result = copy(bean);
        if (result.linkageThenBean == null) {
            result.linkageThenBean = new LinkageThenBean();
        }
        result.linkageThenBean.failList = new ArrayList<>();
        if (result.linkageThenBean.actionList == null) {
            return result;
        }
        for (LinkageActionBean action : result.linkageThenBean.actionList) {
            StandInCloud.Device device = cloud().device(action.uuid);
            if (device == null || !device.online()) {
                action.iError = device == null ? StandInCloud.ERR_DEVICE_GONE : StandInCloud.ERR_DEVICE_OFFLINE;
                result.linkageThenBean.failList.add(action);
                continue;
            }
            action.iError = 0;
            if (action.listAttribute == null) {
                continue;
            }
            for (LinkageActionBean.ActionAttribute attribute : action.listAttribute) {
                int index = parse(attribute.resource) - 1;
                if (!attribute.enable || index < 0 || index >= device.found.switches) {
                    continue;
                }
                boolean on = attribute.iAction == 1 ? device.switchStatus[index] == 0 : "1".equals(attribute.value);
                setSwitch(device, index, on);
                attribute.iError = 0;
            }
        }
        return result;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Implementation
    protected int reqExecuteLinkageNative(long nativePt, long linkageId) {
        StandInCloud cloud = cloud();
        StandInCloud.Linkage linkage = cloud.user == null ? null : cloud.user.linkages.get(linkageId);
        if (linkage == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        LinkageItemBean result = run(linkageBean(linkage));
        linkage.lastRun = System.currentTimeMillis();
        cloud.linkageSlots.put(-linkageId, result);
        int id = cloud.newRequest();
        cloud.answer(sink(), id, 0, 0, linkageId, String.valueOf(linkageId).getBytes());
        return id;
    }

    @Implementation
    protected int reqDeleteLinkageNative(long nativePt, long linkageId) {
        StandInCloud cloud = cloud();
        if (cloud.user == null || cloud.user.linkages.remove(linkageId) == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        return okRequest();
    }

    @Implementation
    protected int reqSetLinkageEnableNative(long nativePt, long linkageId, boolean enable) {
        StandInCloud.Linkage linkage = cloud().user == null ? null : cloud().user.linkages.get(linkageId);
        if (linkage == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        linkage.enabled = enable;
        ((LinkageItemBean) linkage.bean).isEnabled = enable;
        return okRequest();
    }

    @Implementation
    protected int reqUpdateLinkageNameNative(long nativePt, long linkageId, String linkageName) {
        StandInCloud.Linkage linkage = cloud().user == null ? null : cloud().user.linkages.get(linkageId);
        if (linkage == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        if (linkageNameTaken(linkageName, linkageId)) {
            return failOrZero(StandInCloud.ERR_NAME_EXISTS);
        }
        ((LinkageItemBean) linkage.bean).linkageName = linkageName;
        return okRequest();
    }

    @Implementation
    protected int reqUpdateLinkageIconTypeNative(long nativePt, long linkageId, int iconType) {
        StandInCloud.Linkage linkage = cloud().user == null ? null : cloud().user.linkages.get(linkageId);
        if (linkage == null) {
            return failOrZero(StandInCloud.ERR_LINKAGE_NOT_EXIST);
        }
        ((LinkageItemBean) linkage.bean).iconIndex = iconType;
        return okRequest();
    }
}
