/*
 * Gives the smart-home part of the app a Java front end over a native context. Most public methods
 * just forward to a private native twin, passing the inherited mNativeContextPointer first so the
 * native side works on this context's state. Four list fields cache home, device and linkage data.
 * They are filled lazily on first use or when a refresh flag is set. getHomeByDeviceUuid,
 * getGateWayList and getZigBeeSubDevList filter those caches in Java. Many calls come in pairs, an
 * int-returning req method and a get method for the same data, and nothing here orders them, so
 * callers decide when to read.
 */
package com.jaltatia.ipc.core;

import com.jaltatia.ipc.bean.TaskInfo;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.entity.BodySensorLogBean;
import com.jaltatia.ipc.entity.ElectricPriceInfoBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.entity.SHPowerUsageDetailBean;
import com.jaltatia.ipc.entity.SHTodayPowerUsageInfoBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no native state itself; every native call uses the pointer field inherited from
 * IPCAppContext, and the only Java-side state is the four cached lists below.
 */
public class SHAppContext extends IPCAppContext {
    private static final String TAG = "SHAppContext";

    /**
     * Home list cache; it stays null until getHomeList first succeeds in loading, and
     * getHomeByDeviceUuid reads this field directly after asking getHomeList to fill it.
     */
    private ArrayList<HomeBean> mHomeList;
    /**
     * Device list cache shared by getDeviceList, getGateWayList and getZigBeeSubDevList; the
     * latter two loop over this field, not over the value getDeviceList returns.
     */
    private ArrayList<SHDevBean> mDeviceList;
    /**
     * Linkage cache filled by getLinkageListNative with ofDevice false.
     */
    private ArrayList<LinkageItemBean> mLinkageItemList;
    /**
     * Second linkage cache, filled by the same native call with ofDevice true, so refreshing one
     * list never replaces the other.
     */
    private ArrayList<LinkageItemBean> mLinkageItemListOfDevice;

    /**
     * Native override of the parent's initializer; it takes the app identity, a cloud debug URL, a
     * cloud timeout and a log switch and returns a long.
     */
    @Override
    protected native long appInitNative(String AppName, String AppVersion, String AppKey, String AppSecret, String UrlCloudDebug, int CloudTimeout, boolean SaveLog);

    private native TaskInfo appGetTaskInfoNative(long nativePt, int terminalUUID);
    /**
     * Overrides the parent lookup so task information for the given terminal UUID comes from this
     * class's native binding.
     */
    @Override
    public TaskInfo appGetTaskInfo(int terminalUUID) {
        return appGetTaskInfoNative(mNativeContextPointer, terminalUUID);
    }

    private native String getCurrentHomeGroupIDNative(long nativePt);
    /**
     * The current home group ID is not cached in Java, so each call reads it fresh from native,
     * and a value set through setCurrentHomeGroupID is seen on the next read.
     */
    public String getCurrentHomeGroupID(){
        return getCurrentHomeGroupIDNative(mNativeContextPointer);
    }

    private native void setCurrentHomeGroupIDNative(long nativePt, String id);
    public void setCurrentHomeGroupID(String id) {
        setCurrentHomeGroupIDNative(mNativeContextPointer, id);
    }

    private native ArrayList<HomeBean> getHomeListNative(long nativePt);
    /**
     * When a load task is running, the old cache is returned as is, which is null if nothing was
     * loaded yet: with mHomeList null and getLoadListTaskID returning 5, the call returns null
     * even with isRefreshList true.
     */
    public ArrayList<HomeBean> getHomeList(boolean isRefreshList) {
        // the cached list is only refreshed while no load task is running
        if ((mHomeList == null || isRefreshList) && getLoadListTaskID() == 0) {
            mHomeList = getHomeListNative(mNativeContextPointer);
        }
        return mHomeList;
    }

    private native ArrayList<SHDevBean> getDeviceListNative(long nativePt);
    /**
     * Unlike getHomeList, this refresh ignores the load task ID. It returns the cached list object
     * itself, so changes a caller makes to it are seen by later callers and by the gateway and
     * ZigBee filters.
     */
    public ArrayList<SHDevBean> getDeviceList(boolean isRefreshList) {
        if (mDeviceList == null || isRefreshList) {
            mDeviceList = getDeviceListNative(mNativeContextPointer);
        }
        return mDeviceList;
    }

    private native ArrayList<SHDevBean> getDeviceListByUuidsNative(long nativePt, List<String> deviceUuids);
    /**
     * Not cached: each call goes to native and leaves mDeviceList untouched.
     */
    public ArrayList<SHDevBean> getDeviceListByUuids(List<String> deviceUuids) {
        return getDeviceListByUuidsNative(mNativeContextPointer, deviceUuids);
    }

    private native SHDevBean getDeviceByUuidNative(long nativePt, String deviceId);
    public SHDevBean getDeviceByUuid(String deviceId){
        return getDeviceByUuidNative(mNativeContextPointer, deviceId);
    }

    private native ArrayList<LinkageItemBean> getLinkageListNative(long nativePt, boolean ofDevice);
    public ArrayList<LinkageItemBean> getLinkageList(boolean isRefreshList) {
        // Non-short-circuit | evaluates both operands, which here are plain reads, so the effect
        // matches ||: load when asked to refresh or when nothing is cached.
        if (isRefreshList | mLinkageItemList == null) {
            mLinkageItemList = getLinkageListNative(mNativeContextPointer, false);
        }
        return mLinkageItemList;
    }

    public ArrayList<LinkageItemBean> getLinkageListOfDevice(boolean isRefreshList) {
        // Same rule as getLinkageList but with ofDevice true, writing only the per-device cache.
        if (isRefreshList | mLinkageItemListOfDevice == null) {
            mLinkageItemListOfDevice = getLinkageListNative(mNativeContextPointer, true);
        }
        return mLinkageItemListOfDevice;
    }

    private native int getControlModeNative(long nativePt);
    public int getControlMode() {return getControlModeNative(mNativeContextPointer);}

    private native boolean SHGetIsGatewayByQRCodeNative(long nativePt);
    public boolean OnboardGetIsGatewayByQRCode() {
        return SHGetIsGatewayByQRCodeNative(mNativeContextPointer);
    }

    private native int discoveryDeviceNative(long nativePt, String ssid, String bssid);
    /**
     * Passes the network SSID and BSSID to native unchanged and returns native's int result.
     */
    public int discoveryDevice(String ssid, String bssid) {
        return discoveryDeviceNative(mNativeContextPointer, ssid, bssid);
    }

    //region cloud related
    private native int cloudReqGetAllGroupInfoNative(long nativePt);
    /**
     * Still forwards to native despite the deprecation mark, so existing callers keep working.
     */
    @Deprecated
    public int cloudReqGetAllGroupInfo() {
        return cloudReqGetAllGroupInfoNative(mNativeContextPointer);
    }

    private native int cloudReqSetDeviceBindGroupInfoNative(long nativePt, String deviceInfoGroupJsonStr);
    public int cloudReqSetDeviceBindGroupInfo(String deviceInfoGroupJsonStr) {
        return cloudReqSetDeviceBindGroupInfoNative(mNativeContextPointer, deviceInfoGroupJsonStr);
    }

    private native int cloudReqSortCategoryNative(long nativePt, ArrayList<String> sortedCategory, String homeId);
    /**
     * The wrapper swaps argument order: callers pass homeId first, while native receives the
     * sorted category list first and homeId last.
     */
    public int cloudReqSortCategoryGroup(String homeId, ArrayList<String> sortedCategory) {
        return cloudReqSortCategoryNative(mNativeContextPointer, sortedCategory, homeId);
    }

    private native int cloudReqSortRoomNative(long nativePt, ArrayList<String> sortedRoom, String homeId);
    /**
     * Same reordering as cloudReqSortCategoryGroup: the room order list goes first to native and
     * homeId last.
     */
    public int cloudReqSortRoomGroup(String homeId, ArrayList<String> sortedRoom) {
        return cloudReqSortRoomNative(mNativeContextPointer, sortedRoom, homeId);
    }

    private native int cloudReqAddHomeNative(long nativePt, String homeName);
    public int cloudReqAddHome(String homeName) {
        return cloudReqAddHomeNative(mNativeContextPointer, homeName);
    }

    private native int cloudReqUpdateHomeNameNative(long nativePt, String homeId, String newHomeName);
    public int cloudReqUpdateHomeName(String homeId, String newHomeName) {
        return cloudReqUpdateHomeNameNative(mNativeContextPointer, homeId, newHomeName);
    }

    private native int cloudReqDeleteHomeGroupNative(long nativePt, String groupId);
    public int cloudReqDeleteHomeGroup(String groupId) {
        return cloudReqDeleteHomeGroupNative(mNativeContextPointer, groupId);
    }

    private native int cloudReqAddRoomNative(long nativePt, String groupId, int roomIconType, String roomName);
    public int cloudReqAddRoom(String groupId, int roomIconType, String roomName) {
        return cloudReqAddRoomNative(mNativeContextPointer, groupId, roomIconType, roomName);
    }

    private native int cloudReqDeleteRoomGroupNative(long nativePt, String groupId, String roomId);
    public int cloudReqDeleteRoomGroup(String groupId, String roomId) {
        return cloudReqDeleteRoomGroupNative(mNativeContextPointer, groupId, roomId);
    }

    private native int cloudReqUpdateRoomGroupNative(long nativePt, String groupId, String roomId, String roomName, int roomIconType);
    public int cloudReqUpdateRoomGroup(String groupId, String roomId, String roomName, int roomIconType) {
        return cloudReqUpdateRoomGroupNative(mNativeContextPointer, groupId, roomId, roomName, roomIconType);
    }

    private native int cloudReqMoveDeviceNative(long nativePt, ArrayList<String> deviceIds, String roomId, String groupId);
    public int cloudReqMoveDevice(ArrayList<String> deviceIds, String roomId, String groupId) {
        return cloudReqMoveDeviceNative(mNativeContextPointer, deviceIds, roomId, groupId);
    }

    private native int cloudReqSetDeviceNameNative(long nativePt, String deviceId, String deviceName);
    public int cloudReqSetDeviceName(String deviceId, String deviceName) {
        return cloudReqSetDeviceNameNative(mNativeContextPointer, deviceId, deviceName);
    }
    private native int cloudReqSetSwitchIconNative(long nativePt, String deviceId, int switchIndex, int switchIconType);
    /**
     * The value passed as switchIconId fills native's switchIconType parameter unchanged.
     */
    public int cloudReqSetSwitchIcon(String deviceId, int switchIndex, int switchIconId) {
        return cloudReqSetSwitchIconNative(mNativeContextPointer, deviceId, switchIndex, switchIconId);
    }

    private native int cloudReqSetButtonIconNative(long nativePt, String deviceId, int buttonIndex, int buttonIconType);
    public int cloudReqSetButtonIcon(String deviceId, int buttonIndex, int buttonIconType) {
        return cloudReqSetButtonIconNative(mNativeContextPointer, deviceId, buttonIndex, buttonIconType);
    }
    //endregion

    private native void setNeedShowUserGuideNative(long nativePt, int deviceControllerUiType, boolean needShowUserGuide);
    public void setNeedShowUserGuide(int deviceControllerUiType, boolean needShowUserGuide) {
        setNeedShowUserGuideNative(mNativeContextPointer, deviceControllerUiType, needShowUserGuide);
    }

    private native boolean getNeedShowUserGuideNative(long nativePt, int deviceControllerUiType);
    public boolean getNeedShowUserGuide(int deviceControllerUiType) {
        return getNeedShowUserGuideNative(mNativeContextPointer, deviceControllerUiType);
    }

    private native LinkageItemBean getLinkageBeanByPointerNative(long nativePt, long linkageItemPt);
    /**
     * The long is handed to native as is; Java does no check on it, so it must be a value the
     * native side recognises.
     */
    public LinkageItemBean getLinkageBeanByPointer(long linkageItemBeanPointer) {
        return getLinkageBeanByPointerNative(mNativeContextPointer, linkageItemBeanPointer);
    }

    private native LinkageItemBean getExecLinkageResultNative(long nativePt, long linkageUuid);
    public LinkageItemBean getExecLinkageResult(long linkageUuid) {
        return getExecLinkageResultNative(mNativeContextPointer, linkageUuid);
    }

    private native LinkageItemBean getLinkageByIdNative(long nativePt, long linkageId);
    public LinkageItemBean getLinkageById(long linkageId) {
        return getLinkageByIdNative(mNativeContextPointer, linkageId);
    }

    private native HomeBean getHomeByDeviceUuidNative(long nativePt, String deviceUuid);
    public HomeBean getHomeByDeviceUuid(String deviceUuid) {
        // Delegates with isRefreshList false, so the cached home list is used and a native load
        // happens only if nothing is cached yet.
        return getHomeByDeviceUuid(deviceUuid, false);
    }
    public HomeBean getHomeByDeviceUuid(String deviceUuid, boolean isRefreshList) {
        // The returned list is ignored; the loop below reads mHomeList, which getHomeList has just
        // set or left alone.
        getHomeList(isRefreshList);

        // Covers the case where getHomeList skipped loading because a load task was running and no
        // list was cached yet.
        if (mHomeList == null) {
            return null;
        }
        // The first home whose isDeviceInHome accepts the UUID wins, so if two homes claim the
        // device, the one earlier in the list is returned; no match gives null.
        for (HomeBean homeBean : mHomeList) {
            if (homeBean.isDeviceInHome(deviceUuid)) {
                return homeBean;
            }
        }
        return null;
    }

    private native int reqUpdateLinkageNameNative(long nativePt, long linkageId, String linkageName);
    public int reqUpdateLinkageName(long linkageId, String name) {
        return reqUpdateLinkageNameNative(mNativeContextPointer, linkageId, name);
    }

    private native int reqUpdateLinkageIconTypeNative(long nativePt, long linkageId, int iconType);
    public int reqUpdateLinkageIconType(long linkageId, int iconType){
        return reqUpdateLinkageIconTypeNative(mNativeContextPointer, linkageId, iconType);
    }

    private native int reqAddLinkageNative(long nativePt, long linkageId, LinkageItemBean linkageItemBean, boolean addOrUpdate);
    /**
     * Arguments are reordered: homeId goes into native's second slot, ahead of the bean, and
     * addOrUpdate is passed through last.
     */
    public int reqAddOrUpdateLinkage(LinkageItemBean linkageItemBean, long homeId, boolean addOrUpdate) {
        return reqAddLinkageNative(mNativeContextPointer, homeId, linkageItemBean, addOrUpdate);
    }

    private native int reqTestLinkageNative(long nativePt, LinkageItemBean linkageItemBean, long homeId);
    public int reqTestLinkage(LinkageItemBean linkageItemBean, long homeId) {
        return reqTestLinkageNative(mNativeContextPointer, linkageItemBean, homeId);
    }

    private native int reqDeleteLinkageNative(long nativePt, long linkageId);
    public int reqDeleteLinkage(long linkageId) {
        return reqDeleteLinkageNative(mNativeContextPointer, linkageId);
    }

    private native int reqSetLinkageEnableNative(long nativePt, long linkageId, boolean enable);
    public int reqSetLinkageEnable(long linkageId, boolean enable) {
        return reqSetLinkageEnableNative(mNativeContextPointer, linkageId, enable);
    }

    private native int reqExecuteLinkageNative(long nativePt, long linkageId);
    public int reqExecuteLinkage(long linkageId) {
        return reqExecuteLinkageNative(mNativeContextPointer, linkageId);
    }

    private native int reqUpdateLinkageListNative(long nativePt, String homeId);
    /**
     * Native returns an int; the cached mLinkageItemList is not refreshed by this call and changes
     * only when getLinkageList reloads it.
     */
    public int requestUpdateLinkageList(String homeId) {
        return reqUpdateLinkageListNative(mNativeContextPointer, homeId);
    }

    private native int reqGetLinkageInfoNative(long nativePt, long linkageId);
    public int reqGetLinkageInfo(long linkageId) {
        return reqGetLinkageInfoNative(mNativeContextPointer, linkageId);
    }

    private native int reqSetLedStatusNative(long nativePt, String deviceId, boolean isOn);
    public int reqSetLedStatus(String deviceId, boolean isOn) {
        return reqSetLedStatusNative(mNativeContextPointer, deviceId, isOn);
    }

    private native int reqZigbeeGetJoinResultNative(long nativePt, String deviceId);
    public int reqGetZigbeeJoinResult(String deviceId) {
        return reqZigbeeGetJoinResultNative(mNativeContextPointer, deviceId);
    }

    private native int reqAddZigbeeNative(long nativePt, String deviceId, String duration);
    public int reqAddZigbee(String deviceId, String duration) {
        return reqAddZigbeeNative(mNativeContextPointer, deviceId, duration);
    }

    private native int reqJoinZigbeeNative(long nativePt, String deviceId);
    public int reqJoinZigbee(String deviceId) {
        return reqJoinZigbeeNative(mNativeContextPointer, deviceId);
    }

    private native int reqLoadListNative(long nativePt);
    /**
     * Starts the native list load; while getLoadListTaskID reports a nonzero value, getHomeList
     * will not replace its cache.
     */
    public int reqLoadList() {
        return reqLoadListNative(mNativeContextPointer);
    }

    private native int getLoadListTaskIDNative(long nativePt);
    /**
     * getHomeList treats 0 as no load in progress and any other value as a running load.
     */
    public int getLoadListTaskID() {
        return getLoadListTaskIDNative(mNativeContextPointer);
    }

    //region cloud account related
    private native TPEditTextValidator.SanityCheckResult sanityCheckSHManagerNative(long nativePt, String username, String urlAddress, String email, String pwd);
    /**
     * The deviceName argument is sent in native's username slot.
     */
    public TPEditTextValidator.SanityCheckResult sanityCheckSHManager(String deviceName, String urlAddress, String email, String pwd) {
        // A null name becomes an empty string before crossing into native; the URL, email and
        // password go through unchanged, including null.
        if (deviceName == null){
            deviceName = "";
        }

        return sanityCheckSHManagerNative(mNativeContextPointer, deviceName, urlAddress, email, pwd);
    }

    private native int devReqAddDeviceByNewQRCodeNative(long nativePt, boolean searchByGroup);

    private native int devReqModifySwitchNameNative(long nativePt, String deviceID, int switchIndex, String switchName);
    public int devReqModifySwitchName(String deviceID, int switchIndex, String switchName){
        return devReqModifySwitchNameNative(mNativeContextPointer, deviceID, switchIndex, switchName);
    }

    private native int devReqModifyButtonNameNative(long nativePt, String deviceID, int buttonIndex, String buttonName);
    public int devReqModifyButtonName(String deviceID, int buttonIndex, String buttonName){
        return devReqModifyButtonNameNative(mNativeContextPointer, deviceID, buttonIndex, buttonName);
    }

    private native int reqAddOrUpdateSHDevTimerNative(long nativePt, SHDevTimerBean timer, boolean enable);
    /**
     * The enable flag travels with the timer bean, so one call both stores the timer and sets its
     * on or off state.
     */
    public int reqAddOrUpdateSHDevTimer(SHDevTimerBean timer, boolean enable){
        return reqAddOrUpdateSHDevTimerNative(mNativeContextPointer, timer, enable);
    }

    private native int reqAddSHDevTimersNative(long nativePt, ArrayList<SHDevTimerBean> timers);
    /**
     * Sends the whole list in one native call rather than one call per timer.
     */
    public int reqAddSHDevTimers(ArrayList<SHDevTimerBean> timers) {
        return reqAddSHDevTimersNative(mNativeContextPointer, timers);
    }
    private native int reqDeleteSHDevTimerNative(long nativePt, String deviceId, int channelIndex, int timerIndex, String timerId);
    /**
     * A timer is named here by device, channel index, timer index and timer ID together.
     */
    public int reqDeleteSHDevTimer(String deviceId, int channelIndex, int timerIndex, String timerId){
        return reqDeleteSHDevTimerNative(mNativeContextPointer, deviceId, channelIndex, timerIndex, timerId);
    }
    private native int reqEnableSHDevTimerNative(long nativePt, String deviceId, String timerId, boolean enable);
    public int reqEnableSHDevTimer(String deviceId, String timerId, boolean enable){
        return reqEnableSHDevTimerNative(mNativeContextPointer, deviceId, timerId, enable);
    }

    private native ArrayList<SHDevTimerBean> getSHDevTimerListNative(long nativePt, String deviceId);
    /**
     * Reads the timer list the native side holds for the device; reqGetSHDevTimerList is the call
     * that asks for it.
     */
    public ArrayList<SHDevTimerBean> getSHDevTimerList(String deviceId){
        return getSHDevTimerListNative(mNativeContextPointer, deviceId);
    }
    private native int reqGetSHDevTimerListNative(long nativePt, String deviceId);
    public int reqGetSHDevTimerList(String deviceId){
        return reqGetSHDevTimerListNative(mNativeContextPointer, deviceId);
    }

    private native int devReqSetSwitchStatusNative(long nativePt, String deviceId, int index, boolean statusOn);
    /**
     * The index picks which switch on the device to set; native receives it unchanged.
     */
    public int devReqSetSwitchStatus(String deviceId, int index, boolean statusOn) {
        return devReqSetSwitchStatusNative(mNativeContextPointer, deviceId, index, statusOn);
    }
    private native int devReqSetWirelessSwitchEnableNative(long nativePt, String deviceId, int index, boolean enable);
    public int devReqSetWirelessSwitchEnable(String deviceId, int index, boolean enable) {
        return devReqSetWirelessSwitchEnableNative(mNativeContextPointer, deviceId, index, enable);
    }

    private native int devReqRemoveDeviceNative(long nativePt, String deviceId);
    public int devReqRemoveDevice(String deviceId) {
        return devReqRemoveDeviceNative(mNativeContextPointer, deviceId);
    }

    private native int devReqCheckFirmwareUpgradeNative(long nativePt, String deviceId);
    public int devReqCheckFirmwareUpgrade(String deviceId) {
        return devReqCheckFirmwareUpgradeNative(mNativeContextPointer, deviceId);
    }
    private native int devReqUpgradeNative(long nativePt, String deviceId);
    public int devReqUpgrade(String deviceId) {
        return devReqUpgradeNative(mNativeContextPointer, deviceId);
    }

    //endregion
    //region power data related
    private native String getCurrentPowerNative(long nativePt, String deviceId);
    /**
     * The current power comes back as a String from native, with no parsing in Java.
     */
    public String getCurrentPower(String deviceId) {
        return getCurrentPowerNative(mNativeContextPointer, deviceId);
    }

    private native int reqGetCurrentPowerNative(long nativePt, String deviceId);
    public int reqGetCurrentPower(String deviceId) {
        return reqGetCurrentPowerNative(mNativeContextPointer, deviceId);
    }

    private native int reqGetTodayPowerUsageInfoNative(long nativePt, String deviceId);
    public int reqGetTodayPowerUsageInfo(String deviceId) {
        return reqGetTodayPowerUsageInfoNative(mNativeContextPointer, deviceId);
    }

    private native SHTodayPowerUsageInfoBean getTodayPowerUsageInfoNative(long nativePt, String deviceId);
    public SHTodayPowerUsageInfoBean getTodayPowerUsageInfo(String deviceId) {
        return getTodayPowerUsageInfoNative(mNativeContextPointer, deviceId);
    }

    private native int reqGetPowerUsageDetailNative(long nativePt, String deviceId, int month);
    /**
     * The month value is passed to native as given, and getPowerUsageDetail reads the result list.
     */
    public int reqGetPowerUsageDetail(String deviceId, int month) {
        return reqGetPowerUsageDetailNative(mNativeContextPointer, deviceId, month);
    }

    private native ArrayList<SHPowerUsageDetailBean> getPowerUsageDetailNative(long nativePt, String deviceId);
    public ArrayList<SHPowerUsageDetailBean> getPowerUsageDetail(String deviceId) {
        return getPowerUsageDetailNative(mNativeContextPointer, deviceId);
    }

    private native int reqGetDeviceControllerInfoNative(long nativePt, String deviceId);
    public int reqGetDeviceControlInfo(String deviceId) {
        return reqGetDeviceControllerInfoNative(mNativeContextPointer, deviceId);
    }


    private native int reqGetElectricPriceInfoNative(long nativePt, String deviceId);
    public int reqGetElectricPriceInfo(String deviceId) {
        return reqGetElectricPriceInfoNative(mNativeContextPointer, deviceId);
    }

    private native ElectricPriceInfoBean getElectricPriceInfoNative(long nativePt, String deviceId);
    /**
     * Returns the price bean native holds for the device; reqSaveElectricPriceInfo sends a bean
     * back in the other direction.
     */
    public ElectricPriceInfoBean getElectricPriceInfo(String deviceId) {
        return getElectricPriceInfoNative(mNativeContextPointer, deviceId);
    }

    private native int reqSaveElectricPriceInfoNative(long nativePt, String deviceId, ElectricPriceInfoBean electricPriceInfoBean);
    public int reqSaveElectricPriceInfo(String deviceId, ElectricPriceInfoBean electricPriceInfoBean) {
        return reqSaveElectricPriceInfoNative(mNativeContextPointer, deviceId, electricPriceInfoBean);
    }

    /**
     * Builds a new list on each call holding only devices whose isGatewayDevice is true, so
     * callers may change it without touching the cache.
     */
    public ArrayList<SHDevBean> getGateWayList(boolean isRefreshList) {
        getDeviceList(isRefreshList);

        ArrayList<SHDevBean> result = new ArrayList<>();
        // Precondition: getDeviceList must have left mDeviceList non-null, since the loop reads
        // the field directly.
        for (SHDevBean dev : mDeviceList) {
            if (dev.isGatewayDevice()) {
                result.add(dev);
            }
        }
        return result;
    }

    /**
     * Two passes over the device cache. First it finds the device whose uuid equals deviceUuid and
     * takes its deviceId. Then it collects every ZigBee device at level 1 sharing that deviceId.
     * Example: gateway uuid "G" with deviceId "D1" and two ZigBee children at level 1 with
     * deviceId "D1" gives both children.
     */
    public ArrayList<SHDevBean> getZigBeeSubDevList(String deviceUuid, boolean isRefreshList) {
        getDeviceList(isRefreshList);

        ArrayList<SHDevBean> result = new ArrayList<>();
        String deviceId = null;
        for (SHDevBean dev : mDeviceList) {
            // A null deviceUuid matches nothing here, since equals is called on each device's
            // uuid, and the method then returns an empty list.
            if (dev.uuid.equals(deviceUuid)) {
                deviceId = dev.deviceId;
                break;
            }
        }
        // With no device matching the UUID, the second pass is skipped and an empty list is
        // returned.
        if (deviceId != null) {
            for (SHDevBean dev : mDeviceList) {
                // The first-pass device is included too if it is itself level 1 and ZigBee,
                // because it shares its own deviceId.
                if ((dev.deviceLevel == 1) && dev.deviceId.equals(deviceId) && dev.isZigBeeDevice()) {
                    result.add(dev);
                }
            }
        }
        return result;
    }

    private native String getPrivacyPolicyUrlNative(long nativePt);
    /**
     * The URL string comes straight from native; nothing is cached.
     */
    public String getPrivacyPolicyUrl() {
        return getPrivacyPolicyUrlNative(mNativeContextPointer);
    }

    //endregion

    //region sensor related

    private native ArrayList<BodySensorLogBean> getBodySensorMoveLogNative(long nativePt, String deviceId);
    public ArrayList<BodySensorLogBean> getBodySensorMoveLogList(String deviceId) {
        return getBodySensorMoveLogNative(mNativeContextPointer, deviceId);
    }

    private native ArrayList<BodySensorLogBean> getBodySensorLightLogNative(long nativePt, String deviceId);
    /**
     * The light log list is read from native on each call; reqGetBodySensorLightLog is the related
     * request.
     */
    public ArrayList<BodySensorLogBean> getBodySensorLightLogList(String deviceId) {
        return getBodySensorLightLogNative(mNativeContextPointer, deviceId);
    }

    private native int reqGetBodySensorMoveLogNative(long nativePt, String deviceId, boolean isNextPage);
    /**
     * isNextPage is passed through to native; unlike the light log request, the move log request
     * carries this paging flag.
     */
    public int reqGetBodySensorMoveLog(String deviceId, boolean isNextPage){
        return reqGetBodySensorMoveLogNative(mNativeContextPointer, deviceId, isNextPage);
    }

    private native int reqGetBodySensorLightLogNative(long nativePt, String deviceId);
    public int reqGetBodySensorLightLog(String deviceId){
        return reqGetBodySensorLightLogNative(mNativeContextPointer, deviceId);
    }

    private native int reqDeleteBodySensorMoveLogNative(long nativePt, String deviceId);
    public int reqDeleteBodySensorMoveLog(String deviceId){
        return reqDeleteBodySensorMoveLogNative(mNativeContextPointer, deviceId);
    }

    private native int reqDeleteBodySensorLightLogNative(long nativePt, String deviceId);
    public int reqDeleteBodySensorLightLog(String deviceId){
        return reqDeleteBodySensorLightLogNative(mNativeContextPointer, deviceId);
    }

    private native int reqSetBodySensorSensitivityNative(long nativePt, String deviceId, int sensitivity);
    /**
     * The sensitivity value is sent to native as given, with no range check in Java.
     */
    public int reqSetBodySensorSensitivity(String deviceId, int sensitivity){
        return reqSetBodySensorSensitivityNative(mNativeContextPointer, deviceId, sensitivity);
    }

    //endregion

    private native int reqLinkageIdForDeviceAsInput(long nativePt, String deviceUuid);
    /**
     * The private native and this wrapper share a name; Java picks the overload by parameter list,
     * (long, String) versus (String).
     */
    public int reqLinkageIdForDeviceAsInput(String deviceUuid){
        return reqLinkageIdForDeviceAsInput(mNativeContextPointer, deviceUuid);
    }

    private native int reqUpdateElectricalApplianceNameNative(long nativePt, String newName, String electricalAppId);
    /**
     * Callers pass the appliance ID first, while native takes the new name first; the wrapper
     * swaps them.
     */
    public int reqUpdateElectricalApplianceName(String electricalAppId, String newName){
        return reqUpdateElectricalApplianceNameNative(mNativeContextPointer, newName, electricalAppId);
    }
}
