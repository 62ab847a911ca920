/*
 * Bridges a React Native screen to the smart-home app context: each @ReactMethod either answers at
 * once from SHAppContext's caches or sends a request that returns a numeric id. A positive id is
 * parked in mPendingRequests with its promise, an ANSWER_ kind and usually a device uuid. The
 * event handler registered in the constructor receives app events keyed by that id, and
 * handleAppEvent removes the entry and settles the promise, reading cached data for the uuid when
 * the kind needs it. mPromise and mDeviceUUID are shared scratch fields set from the parked entry
 * for the duration of one event.
 */
package com.jaltatia.ipc.ui.rn;

import base.common.util.AppUtils;
import base.common.util.Logger;
import linkage.display.LinkageDisplayUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.BodySensorLogBean;
import com.jaltatia.ipc.entity.ElectricPriceInfoBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.entity.SHPowerUsageDetailBean;
import com.jaltatia.ipc.entity.SHTodayPowerUsageInfoBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Each public method receives its arguments from JavaScript and settles the Promise it is handed
 * either before returning or later from handleAppEvent.
 */
public class RctAppContext extends ReactContextBaseJavaModule {
    private static final String TAG = "RctAppContext";

    /**
     * The context this module is registered on; getAppContext replaces it with the application's
     * current context when they differ and registers the handler there too.
     */
    private SHAppContext mAppContext;
    /**
     * The promise and device of the request whose answer is being handled, taken from
     * mPendingRequests, where each successful send parks what its answer needs under its request id.
     */
    private Promise mPromise;
    /**
     * Read by the branches of handleAppEvent that look up cached device data; it is null for
     * requests parked without a uuid, which only the no-data branch handles.
     */
    private String mDeviceUUID;
    /**
     * Keyed by the request id the SHAppContext call returned. Entries are added from the React
     * methods and removed by handleAppEvent, so every access takes the map's own lock. An entry
     * stays until an event with its id arrives.
     */
    private final HashMap<Integer, PendingRequest> mPendingRequests = new HashMap<>();

    /** How an answer is handled: requests that return no data, and those that read cached data. */
    private static final int ANSWER_NO_DATA = 0;
    /**
     * Values 1 to 6 each select a branch in handleAppEvent that reads the caches for the parked
     * uuid once the answer event arrives, instead of returning an empty map.
     */
    private static final int ANSWER_ACCESSORY_INFO = 1;
    private static final int ANSWER_QRCODE = 2;
    private static final int ANSWER_FIRMWARE_UPGRADE = 3;
    private static final int ANSWER_MOVE_LOG = 4;
    private static final int ANSWER_LUX_LOG = 5;
    private static final int ANSWER_POWER_USAGE = 6;

    /**
     * Everything handleAppEvent needs to settle one outstanding request: the JavaScript promise,
     * the ANSWER_ kind that decides how the event is turned into a result, and the device uuid
     * whose cache is read.
     */
    private static class PendingRequest {
        final Promise promise;
        final int answer;
        final String deviceUUID;

        PendingRequest(Promise promise, int answer, String deviceUUID) {
            this.promise = promise;
            this.answer = answer;
            this.deviceUUID = deviceUUID;
        }
    }

    /**
     * Forwards every app event to handleAppEvent; events whose id matches no parked request are
     * dropped there, so this one handler can stay registered for all traffic.
     */
    private IPCAppEvent.AppEventHandler mAppEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent appEvent) {
            handleAppEvent(appEvent);
        }
    };

    /**
     * Registering here is what lets answers to requests sent by any method below reach
     * handleAppEvent; the cast needs the application's context to be an SHAppContext.
     */
    public RctAppContext(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        mAppContext.registerEventListener(mAppEventHandler);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript reaches this module by this name, not by the class name.
        return "AndroidAppContext";
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the handler from whichever context mAppContext holds when this runs.
        mAppContext.unregisterEventListener(mAppEventHandler);
        super.finalize();
    }

    /**
     * Settles the promise of the parked request whose id matches the event. param0 is the result
     * code with 0 for success, param1 is handed to getErrorMessage for the message, and when
     * param0 is -10 the rejection code is taken from lparam instead. Example: param0 -10 with
     * lparam 7 rejects with code "7", while param0 -4 rejects with code "-4".
     */
    private void handleAppEvent(IPCAppEvent.AppEvent appEvent) {
        Logger.d(TAG, "handleAppEvent, id: " + appEvent.id + ", param0: " + appEvent.param0);
        // Each answer is handled by its own id, with what its request parked there.
        PendingRequest request;
        synchronized (mPendingRequests) {
            // remove rather than get, so a repeated event with the same id finds nothing and a
            // promise is never settled twice.
            request = mPendingRequests.remove(appEvent.id);
        }
        // Events for requests sent elsewhere, duplicates and ids never parked stop here.
        if (request == null) return;
        // The branches below read these shared fields rather than the entry; each branch clears
        // mPromise after settling it.
        mPromise = request.promise;
        mDeviceUUID = request.deviceUUID;
        if (request.answer == ANSWER_NO_DATA) {

            if (mPromise != null) {
                // Success resolves an empty map, so JavaScript receives an object rather than
                // null.
                if (appEvent.param0 == 0) {
                    WritableMap map = Arguments.createMap();
                    mPromise.resolve(map);
                } else {
                    Logger.d(TAG, "handleAppEvent, id: " + appEvent.id +
                            ", param1: " + appEvent.param1 + ", errorMsg: " +
                            getAppContext().getErrorMessage(appEvent.param1));
                    if (appEvent.param0 == -10)
                        mPromise.reject(String.valueOf(appEvent.lparam), getAppContext().getErrorMessage(appEvent.param1));
                    else
                        mPromise.reject(String.valueOf(appEvent.param0), getAppContext().getErrorMessage(appEvent.param1));
                }
                mPromise = null;
            }

        } else if (request.answer == ANSWER_ACCESSORY_INFO) {
            if (mPromise != null) {
                // Accessory info is rebuilt from the cache whatever param0 is; a null map means
                // the device or its home is not cached, which rejects with -6 and the
                // device-not-found text.
                WritableMap map = getAccessoryInfoResult(mDeviceUUID);
                if (map != null) {
                    mPromise.resolve(map);
                } else {
                    mPromise.reject(String.valueOf(-6), getReactApplicationContext().getString(R.string.common_device_not_found));
                }
                mPromise = null;
            }
        } else if (request.answer == ANSWER_QRCODE) {
            // The fetched QR code is read from the device cache and handed to onboarding. A
            // failed fetch rejects the promise instead.
            if (appEvent.param0 != 0) {
                if (mPromise != null) {
                    if (appEvent.param0 == -10)
                        mPromise.reject(String.valueOf(appEvent.lparam), getAppContext().getErrorMessage(appEvent.param1));
                    else
                        mPromise.reject(String.valueOf(appEvent.param0), getAppContext().getErrorMessage(appEvent.param1));
                    mPromise = null;
                }
                return;
            }
            // Reached only when param0 is 0; the device's qrCode is read from the cache after the
            // fetch and passed to onboardSetQRCode, just as prepareOnboardQRCode does when the
            // code is already cached.
            SHDevBean dev = getAppContext().getDeviceByUuid(mDeviceUUID);
            getAppContext().onboardSetQRCode(dev.qrCode, false);
            if (mPromise != null) {
                // Resolves null; JavaScript only learns that onboarding now holds the code.
                mPromise.resolve(null);
                mPromise = null;
            }
        } else if (request.answer == ANSWER_FIRMWARE_UPGRADE) {
            if (mPromise != null) {
                WritableMap map = Arguments.createMap();
                // The upgrade flag comes from the cached device whatever param0 is; an uncached
                // device reports false rather than rejecting.
                SHDevBean dev = getAppContext().getDeviceByUuid(mDeviceUUID);
                boolean needUpgrade = dev == null ? false : dev.needUpgrade();
                map.putBoolean("status", needUpgrade);
                mPromise.resolve(map);
                mPromise = null;
            }
        } else if (request.answer == ANSWER_MOVE_LOG ||
                request.answer == ANSWER_LUX_LOG) {
            if (mPromise != null) {
                // -2 counts as success as long as cached logs exist. Example: param0 0 resolves
                // the list even when it is empty, param0 -2 with three cached entries resolves
                // those three, and param0 -2 with an empty list rejects with code "-2".
                if (appEvent.param0 == 0 || appEvent.param0 == -2) {
                    ArrayList<BodySensorLogBean> logList;
                    if (request.answer == ANSWER_MOVE_LOG)
                        logList = getAppContext().getBodySensorMoveLogList(mDeviceUUID);
                    else
                        logList = getAppContext().getBodySensorLightLogList(mDeviceUUID);
                    if (appEvent.param0 != 0 && (logList == null || logList.size() == 0)) {
                        mPromise.reject(String.valueOf(appEvent.param0), getAppContext().getErrorMessage(appEvent.param1));
                    } else {
                        WritableMap map = Arguments.createMap();
                        WritableArray array = Arguments.createArray();
                        // Each log entry becomes {time, value}, with time sent as a double.
                        for (int i = 0; i < logList.size(); i++) {
                            WritableMap item = Arguments.createMap();
                            item.putDouble("time", logList.get(i).time);
                            item.putInt("value", logList.get(i).value);
                            array.pushMap(item);
                        }
                        // The array key depends on the kind: move logs go under logList and lux
                        // logs under luxList, matching getLogList and getLuxList, which parked
                        // them.
                        map.putArray(request.answer == ANSWER_MOVE_LOG ? "logList" : "luxList", array);
                        mPromise.resolve(map);
                    }
                } else {
                    if (appEvent.param0 == -10)
                        mPromise.reject(String.valueOf(appEvent.lparam), getAppContext().getErrorMessage(appEvent.param1));
                    else
                        mPromise.reject(String.valueOf(appEvent.param0), getAppContext().getErrorMessage(appEvent.param1));
                }

                mPromise = null;
            }
        } else if (request.answer == ANSWER_POWER_USAGE) {
           if (mPromise != null) {
               // Only param0 0 reads the detail list; any other code rejects without touching the
               // cache.
               if (appEvent.param0 == 0) {
                   ArrayList<SHPowerUsageDetailBean> list = getAppContext().getPowerUsageDetail(mDeviceUUID);
                   WritableMap outerMap = Arguments.createMap();
                   WritableArray powerUsageArray = Arguments.createArray();
                   // Each bean becomes one map: number and duration are numeric, while avgPower,
                   // value and charge stay strings as the cache holds them.
                   for (SHPowerUsageDetailBean b : list) {
                       WritableMap innerMap = Arguments.createMap();
                       innerMap.putInt("number", b.number);
                       innerMap.putString("avgPower", b.avgPower);
                       innerMap.putString("value", b.value);
                       innerMap.putString("charge", b.charge);
                       innerMap.putDouble("duration", b.duration);

                       powerUsageArray.pushMap(innerMap);
                   }
                   outerMap.putArray("powerUsageList", powerUsageArray);
                   mPromise.resolve(outerMap);
               } else {
                   if (appEvent.param0 == -10)
                       mPromise.reject(String.valueOf(appEvent.lparam), getAppContext().getErrorMessage(appEvent.param1));
                   else
                       mPromise.reject(String.valueOf(appEvent.param0), getAppContext().getErrorMessage(appEvent.param1));
               }
               mPromise = null;
           }
        }
    }

    /**
     * Compares by identity with the application's current context; when it changed, the new one is
     * cached and the handler is registered on it, so later answers still arrive. Request and cache
     * calls in this class go through here rather than reading mAppContext directly.
     */
    private SHAppContext getAppContext() {
        if (mAppContext != IpcApplication.instance.getAppContext() ) {
            mAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
            mAppContext.registerEventListener(mAppEventHandler);
        }
        return mAppContext;
    }

    /**
     * Writes a device's common fields into map in place; callers add home and room keys
     * themselves. A status of 1 maps to true and any other value to false, for the device and for
     * each switch.
     */
    private void parseSHDev2WritableMap(SHDevBean dev, WritableMap map) {
        map.putString("deviceId", dev.deviceId);
        map.putString("uuid", dev.uuid);
        map.putString("name", dev.name);
        map.putInt("type", dev.type);
        map.putBoolean("status", dev.status == 1);
        map.putString("connectDeviceName", dev.electricalApplianceName);

        // onBoarding and manageProtocol are bit flags, turned into lists of names by
        // getDeviceProtocol.
        ArrayList<String> onBoardingList = getDeviceProtocol(dev.onBoarding);
        WritableArray onBoardingProtocol = Arguments.createArray();
        for (int i = 0; i < onBoardingList.size(); ++i) {
            onBoardingProtocol.pushString(onBoardingList.get(i));
        }
        map.putArray("onBoarding", onBoardingProtocol);

        ArrayList<String> manageProtocolList = getDeviceProtocol(dev.manageProtocol);
        WritableArray manageProtocol = Arguments.createArray();
        for (int i = 0; i < manageProtocolList.size(); ++i) {
            manageProtocol.pushString(manageProtocolList.get(i));
        }
        map.putArray("manageProtocol", manageProtocol);

        WritableArray array = Arguments.createArray();
        // switchNum bounds this loop and the button loop, so switchName, switchIcons and
        // switchStatus (and wirelessSwitchEnable for type 12, buttonNames and buttonIcons for type
        // 13) must hold at least that many entries.
        for (int i = 0; i < dev.switchNum; i++) {
            WritableMap item = Arguments.createMap();
            item.putString("name", dev.switchName[i]);
            item.putInt("iconIndex", dev.switchIcons[i]);
            item.putBoolean("status", dev.switchStatus[i] == 1);
            if (dev.type == 12)
                item.putBoolean("wirelessStatus", dev.wirelessSwitchEnable[i]);
            array.pushMap(item);
        }
        map.putArray("switches", array);
        // Types 13 and 14 add one extra key each: the button list under buttones, built from the
        // same switchNum count, or a sensitivity value.
        if (dev.type == 13) {
            WritableArray array1 = Arguments.createArray();
            for (int i = 0; i < dev.switchNum; i++) {
                WritableMap item = Arguments.createMap();
                item.putString("name", dev.buttonNames[i]);
                item.putInt("iconIndex", dev.buttonIcons[i]);
                array1.pushMap(item);
            }
            map.putArray("buttones", array1);
        } else if (dev.type == 14) {
            // Only the first resource of type 3 and its first attribute of type 0 are considered
            for (SHDevResourceBean res : dev.resList) {
                if (res.resType == 3) {
                    for (SHDevAttrBean attr : res.attrList) {
                        if (attr.attrType == 0) {
                            map.putInt("sensitivity", attr.curValue);
                            break;
                        }
                    }
                    // This break ends the resource loop after the first type 3 resource even when
                    // it had no type 0 attribute, and sensitivity is then left out of the map.
                    break;
                }
            }
        }
    }

    /**
     * A reqId <= 0 means the request was not sent, and the promise is rejected at once with reqId
     * as its code. Only -6 gets a message; other codes reject with an empty one. A positive id
     * parks the promise, with how its answer is handled and its device, for handleAppEvent.
     */
    private void handleCallRequestResult(int reqId, Promise promise) {
        handleCallRequestResult(reqId, promise, ANSWER_NO_DATA, null);
    }

    /**
     * The answer kind and uuid are stored only when the request was sent. Example: reqId 0 rejects
     * with code "0" and an empty message, while reqId 12 parks under key 12 until an event with id
     * 12 arrives.
     */
    private void handleCallRequestResult(int reqId, Promise promise, int answer, String deviceUUID) {
        if (reqId <= 0) {
            String msg = "";
            if (reqId == -6)
                msg = getReactApplicationContext().getString(R.string.common_device_not_found);
            promise.reject(String.valueOf(reqId), msg);
        } else {
            synchronized (mPendingRequests) {
                // A second entry under the same id replaces the earlier one.
                mPendingRequests.put(reqId, new PendingRequest(promise, answer, deviceUUID));
            }
        }
    }

    /**
     * Tests bits 1, 2 and 4 in that order, so names always come out as ethernet, wifi, zigbee.
     * Example: flag 6 gives [wifi, zigbee], flag 0 gives an empty list, and higher bits are
     * ignored.
     */
    private ArrayList<String> getDeviceProtocol(int protocolFlag) {
        ArrayList<String> array = new ArrayList<>();

        if ((protocolFlag & 1) > 0) {
            array.add("ethernet");
        }
        if ((protocolFlag & 2) > 0) {
            array.add("wifi");
        }
        if ((protocolFlag & 4) > 0) {
            array.add("zigbee");
        }
        return array;
    }

    /**
     * Returns null when the device or its home is missing from the cache; getAccessoryInfo
     * resolves that null as is, while the event path rejects with -6. The result has the shape
     * {accessory: {...}}, and room keys are added only when the home places the device in a room.
     */
    private WritableMap getAccessoryInfoResult(String deviceUuid) {
        SHDevBean dev = getAppContext().getDeviceByUuid(deviceUuid);
        Logger.d(TAG, "getAccessoryInfoResult, uuid: " + deviceUuid);
        HomeBean home;
        RoomBean room;
        home = getAppContext().getHomeByDeviceUuid(deviceUuid, true);
        if (dev == null || home == null) {
            return null;
        }

        WritableMap resultMap = Arguments.createMap();
        WritableMap accessoryMap = Arguments.createMap();
        parseSHDev2WritableMap(dev, accessoryMap);
        accessoryMap.putString("homeID", home.id);
        accessoryMap.putString("homeName", home.name);
        room = home.getRoomOfDevice(deviceUuid);
        if (room != null) {
            accessoryMap.putString("roomID", room.id);
            accessoryMap.putString("roomName", room.name);
        }

        // Type 16 devices also get their timers, LED state, price settings and today's usage.
        if (dev.type == 16) {
            ArrayList<SHDevTimerBean> list = getAppContext().getSHDevTimerList(deviceUuid);
            WritableMap workMode = Arguments.createMap();
            WritableArray descArray = Arguments.createArray();
            // workMode.type is -2 when no timers are cached, -3 when timers exist but none is
            // enabled, and otherwise the sceneType of the first timer in the list. Example: [A
            // disabled, scene 1; B enabled, scene 2] gives type 1, and descript holds only B's
            // rule text.
            boolean disable = true;
            if (list != null && list.size() != 0) {
                for (SHDevTimerBean b : list) {
                    if (b.enable) {
                        descArray.pushString(LinkageDisplayUtils.getTimerRuleText(getReactApplicationContext(), b));
                        disable = false;
                    }
                }
                if (disable)
                    workMode.putInt("type", -3); //FIXME: define error enum
                else
                    workMode.putInt("type", list.get(0).sceneType);
            } else {
                workMode.putInt("type", -2);
            }
            workMode.putArray("descript", descArray);
            accessoryMap.putMap("workMode", workMode);

            Logger.d(TAG, "getAccessoryInfoResult, ledStatus: " + dev.ledStatus);
            accessoryMap.putBoolean("ledStatus", dev.ledStatus);

            ElectricPriceInfoBean epb = getAppContext().getElectricPriceInfo(deviceUuid);
            Logger.d(TAG, "getAccessoryInfoResult, electricPriceInfo: " + epb.toString());

            WritableMap electricPriceInfo = Arguments.createMap();
            // enable goes out as 1 or 0, matching how saveElectricPriceInfo reads it back with
            // getInt("enable") == 1.
            electricPriceInfo.putInt("enable", epb.enable ? 1 : 0);
            electricPriceInfo.putInt("priceType", epb.priceType);
            electricPriceInfo.putString("singlePrice", epb.singlePrice);
            electricPriceInfo.putString("peakPrice", epb.peakPrice);
            electricPriceInfo.putString("valleyPrice", epb.valleyPrice);
            electricPriceInfo.putString("parityPrice", epb.parityPrice);
            electricPriceInfo.putString("peakInterval", epb.peakInterval);
            electricPriceInfo.putString("valleyInterval", epb.valleyInterval);
            electricPriceInfo.putString("parityInterval", epb.parityInterval);
            accessoryMap.putMap("electricPriceInfo", electricPriceInfo);

            SHTodayPowerUsageInfoBean todayPowerUsage = getAppContext().getTodayPowerUsageInfo(deviceUuid);
            String curPower = getAppContext().getCurrentPower(deviceUuid);
            // powerUsageInfo is added only when both today's usage and the current power are
            // cached; duration is sent as a string here, unlike getPowerUsageDetail, which sends
            // it as a double.
            if (todayPowerUsage != null && curPower != null) {
                Logger.d(TAG, "getAccessoryInfoResult, todayPowerUsage: " + todayPowerUsage.toString());
                Logger.d(TAG, "getAccessoryInfoResult, curPower: " + curPower);
                WritableMap powerUsage = Arguments.createMap();
                powerUsage.putString("value", todayPowerUsage.value);
                powerUsage.putString("charge", todayPowerUsage.charge);
                powerUsage.putString("duration", String.valueOf(todayPowerUsage.duration));
                powerUsage.putString("currentPower", curPower);
                accessoryMap.putMap("powerUsageInfo", powerUsage);
            }
        }

        resultMap.putMap("accessory", accessoryMap);
        return resultMap;
    }

    @ReactMethod
    public void bindDeviceToHome(String homeID, Promise promise) {
        Logger.d(TAG, "bindDeviceToHome, homeID: " + homeID);
        // Only homeID is sent; success resolves an empty map once the answer event arrives.
        handleCallRequestResult(getAppContext().cloudReqSetDeviceBindGroupInfo(homeID), promise);
    }

    @ReactMethod
    public void discoveryDevice(String uuid, Promise promise) {
        String token = AppUtils.getToken(getReactApplicationContext());
        // A missing token is sent as an empty string.
        handleCallRequestResult(getAppContext().discoveryDevice(uuid, token != null ? token : ""), promise);
    }

    @ReactMethod
    public void getNeedShowUsageGuide(int moduleId, Promise promise) {
        // Answered from local state without any request.
        boolean isFirst =  getAppContext().getNeedShowUserGuide(moduleId);
        WritableMap map = Arguments.createMap();
        map.putBoolean("needShow", isFirst);
        promise.resolve(map);
    }

    @ReactMethod
    public void getControlMode(Promise promise) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("controlMode", getAppContext().getControlMode());
        promise.resolve(resultMap);
    }

    @ReactMethod
    public void getHomeList(boolean refresh, Promise promise) {
        Logger.d(TAG, "getHomeList, forceUpdate: " + refresh);
        WritableMap resultMap = Arguments.createMap();
        ArrayList<HomeBean> homeList = getAppContext().getHomeList(true);
        WritableArray homeArray = Arguments.createArray();
        // Each home becomes {name, homeID, rooms}, and each room becomes {name, roomID,
        // deviceCount}, where the count is the size of the room's device list.
        for (HomeBean h : homeList) {
            WritableMap map = Arguments.createMap();
            map.putString("name", h.name);
            map.putString("homeID", h.id);

            WritableArray roomArray = Arguments.createArray();
            for (RoomBean r : h.roomList) {
                WritableMap roomMap = Arguments.createMap();
                roomMap.putString("name", r.name);
                roomMap.putString("roomID", r.id);
                roomMap.putInt("deviceCount", r.deviceList.size());

                roomArray.pushMap(roomMap);
            }
            map.putArray("rooms", roomArray);

            homeArray.pushMap(map);
        }
        resultMap.putArray("homeList", homeArray);
        promise.resolve(resultMap);
    }

    @ReactMethod
    public void getZigbeeList(String hubUUID, Promise promise) {
        Logger.d(TAG, "getZigbeeList, uuid: " + hubUUID);
        // Each sub-device gets the common fields, plus home and room keys when the cache has them;
        // unlike getAccessoryInfo, a device without a home is still listed.
        ArrayList<SHDevBean> list = getAppContext().getZigBeeSubDevList(hubUUID, true);
        WritableMap outerMap = Arguments.createMap();
        WritableArray array = Arguments.createArray();
        for (SHDevBean dev : list) {
            WritableMap itemMap = Arguments.createMap();
            parseSHDev2WritableMap(dev, itemMap);
            HomeBean home = getAppContext().getHomeByDeviceUuid(dev.uuid, true);
            if (home != null) {
                itemMap.putString("homeID", home.id);
                itemMap.putString("homeName", home.name);
                RoomBean room = home.getRoomOfDevice(dev.uuid);
                if (room != null) {
                    itemMap.putString("roomID", room.id);
                    itemMap.putString("roomName", room.name);
                }
            }

            array.pushMap(itemMap);
        }
        outerMap.putArray("zigbeeList", array);
        promise.resolve(outerMap);
    }

    @ReactMethod
    public void validateName(String name, Promise promise) {
        // The checker is given fixed field and action keys. errorCode 0 resolves null; any other
        // code rejects with the checker's code and message.
        TPEditTextValidator.SanityCheckResult res = getAppContext().sanityCheckSHManager(name,
                "devName", null, "updateDeviceName");

        if (res.errorCode == 0) {
            promise.resolve(null);
        } else {
            promise.reject(String.valueOf(res.errorCode), res.errorMsg);
        }
    }

    @ReactMethod
    public void prepareOnboardQRCode(String deviceUuid, Promise promise) {
        // Rejects with -6 when the device is not cached. A cached QR code goes straight to
        // onboarding; an empty one is fetched first and handed over in handleAppEvent under
        // ANSWER_QRCODE.
        SHDevBean dev = getAppContext().getDeviceByUuid(deviceUuid);
        if (dev == null) {
            promise.reject(String.valueOf(-6), getReactApplicationContext().getString(R.string.common_device_not_found));
            return;
        }
        if (dev.qrCode.isEmpty()) {
            handleCallRequestResult(getAppContext().cloudReqGetQrcodeByDeviceID(dev.deviceId), promise, ANSWER_QRCODE, deviceUuid);
        } else {
            getAppContext().onboardSetQRCode(dev.qrCode, false);
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void clearLog(String uuid, Promise promise) {
        Logger.d(TAG, "clearLog, uuid: " + uuid);
        // Sends the request that deletes the move log for uuid; success resolves an empty map.
        handleCallRequestResult(getAppContext().reqDeleteBodySensorMoveLog(uuid), promise);
    }

    @ReactMethod
    public void setNeedShowUsageGuide(int moduleId, boolean needShow, Promise promise) {
        getAppContext().setNeedShowUserGuide(moduleId, needShow);
        promise.resolve(null);
    }

    @ReactMethod
    public void getLogList(String uuid, boolean refresh, Promise promise) {
        Logger.d(TAG, "getLogList, uuid: " + uuid);
        // Parked with the uuid because the result handler reads the log list for this uuid.
        handleCallRequestResult(getAppContext().reqGetBodySensorMoveLog(uuid, refresh), promise, ANSWER_MOVE_LOG, uuid);
    }

    @ReactMethod
    public void getLuxList(String uuid, Promise promise) {
        Logger.d(TAG, "getLogList, uuid: " + uuid);
        // Works like getLogList but for the light log and without a refresh flag; the result lands
        // under luxList.
        handleCallRequestResult(getAppContext().reqGetBodySensorLightLog(uuid), promise, ANSWER_LUX_LOG, uuid);
    }

    @ReactMethod
    public void getFirmwareUpgradeStatus(String uuid, boolean refresh, Promise promise) {
        Logger.d(TAG, "getFirmwareUpgradeStatus, uuid: " + uuid + ", forceUpdate: " + refresh);
        // With refresh, a sent check defers the answer to handleAppEvent. If refresh is false or
        // the request was not sent (reqId <= 0), the cached flag is returned at once instead of a
        // rejection, unlike handleCallRequestResult.
        if (refresh) {
            int reqId = getAppContext().devReqCheckFirmwareUpgrade(uuid);
            if (reqId > 0) {
                synchronized (mPendingRequests) {
                    mPendingRequests.put(reqId, new PendingRequest(promise, ANSWER_FIRMWARE_UPGRADE, uuid));
                }
                return;
            }
        }
        SHDevBean dev = getAppContext().getDeviceByUuid(uuid);
        WritableMap resultMap = Arguments.createMap();
        // An uncached device reports false.
        resultMap.putBoolean("status", dev != null && dev.needUpgrade());
        promise.resolve(resultMap);
    }

    @ReactMethod
    public void modifySensitivity(String uuid, int sensitivity, Promise promise) {
        Logger.d(TAG, "modifySensitivity, uuid: " + uuid);
        // This setter and the ones below each send one request through handleCallRequestResult:
        // success resolves an empty map, and failure rejects with the event's code and message.
        handleCallRequestResult(getAppContext().reqSetBodySensorSensitivity(uuid, sensitivity), promise);
    }

    @ReactMethod
    public void modifyButtonName(String uuid, int buttonIndex, String name, Promise promise) {
        Logger.d(TAG, "modifyButtonName, uuid: " + uuid + ", buttonIndex = " + buttonIndex + ", name: " + name);
        // buttonIndex is passed through as given; it is not checked against the device's switchNum
        // here.
        handleCallRequestResult(getAppContext().devReqModifyButtonName(uuid, buttonIndex, name), promise);
    }

    @ReactMethod
    public void setSwitchStatus(String uuid, int switchIndex, boolean status, Promise promise) {
        Logger.d(TAG, "setSwitchStatus, uuid: " + uuid + ", " + "switchIndex = " + switchIndex + ", status: " + status);
        // The switch state shown to JavaScript changes only after a later getAccessoryInfo reads
        // the cache again.
        handleCallRequestResult(getAppContext().devReqSetSwitchStatus(uuid, switchIndex, status), promise);
    }

    @ReactMethod
    public void setSwitchWirelessStatus(String uuid, int switchIndex, boolean enable, Promise promise) {
        Logger.d(TAG, "setSwitchWirelessStatus, uuid: " + uuid + ", " + "switchIndex = " + switchIndex + ", status: " + enable);
        handleCallRequestResult(getAppContext().devReqSetWirelessSwitchEnable(uuid, switchIndex, enable), promise);
    }

    @ReactMethod
    public void modifySwitchName(String uuid, int switchIndex, String name, Promise promise) {
        Logger.d(TAG, "modifySwitchName, uuid: " + uuid + ", switchIndex = " + switchIndex + ", name: " + name);
        handleCallRequestResult(getAppContext().devReqModifySwitchName(uuid, switchIndex, name), promise);
    }

    @ReactMethod
    public void modifyConnectDeviceName(String uuid, String name, Promise promise) {
        Logger.d(TAG, "modifyConnectDeviceName, uuid: " + uuid);
        handleCallRequestResult(getAppContext().reqUpdateElectricalApplianceName(uuid, name), promise);
    }

    @ReactMethod
    public void setSwitchIconIndex(String uuid, int switchIndex, int iconIndex, Promise promise) {
        Logger.d(TAG, "setSwitchIconIndex, uuid: " + uuid + ", " + "switchIndex = " + switchIndex + ", iconIndex: " + iconIndex);
        handleCallRequestResult(getAppContext().cloudReqSetSwitchIcon(uuid, switchIndex, iconIndex), promise);
    }

    @ReactMethod
    public void setButtonIconIndex(String uuid, int buttonIndex, int iconIndex, Promise promise) {
        Logger.d(TAG, "setButtonIconIndex, uuid: " + uuid + ", buttonIndex = " + buttonIndex + ", iconIndex: " + iconIndex);
        handleCallRequestResult(getAppContext().cloudReqSetButtonIcon(uuid, buttonIndex, iconIndex), promise);
    }

    @ReactMethod
    public void getAccessoryInfo(String uuid, boolean forceUpdate, Promise promise) {
        Logger.d(TAG, "getAccessoryInfo, uuid: " + uuid + ", forceUpdate: " + forceUpdate);
        // Uses the same fallback as getFirmwareUpgradeStatus: an unsent refresh still answers from
        // the cache, and a cache miss resolves null here rather than rejecting.
        if (forceUpdate) {
            int reqId = getAppContext().reqGetDeviceControlInfo(uuid);
            if (reqId > 0) {
                synchronized (mPendingRequests) {
                    mPendingRequests.put(reqId, new PendingRequest(promise, ANSWER_ACCESSORY_INFO, uuid));
                }
                return;
            }
        }
        promise.resolve(getAccessoryInfoResult(uuid));
    }

    @ReactMethod
    public void modifyAccessoryName(String uuid, String name, Promise promise) {
        Logger.d(TAG, "modifyAccessoryName, uuid: " + uuid + ", name: " + name);
        handleCallRequestResult(getAppContext().cloudReqSetDeviceName(uuid, name), promise);
    }

    @ReactMethod
    public void setAccessoryRoom(String uuid, String roomID, String homeID, Promise promise) {
        Logger.d(TAG, "setAccessoryRoom, uuid: " + uuid + ", roomID: " + roomID + ", homeID: " + homeID);
        // The move request takes a list, so the single uuid is wrapped in one.
        ArrayList<String> deviceIDList = new ArrayList<>();
        deviceIDList.add(uuid);
        handleCallRequestResult(getAppContext().cloudReqMoveDevice(deviceIDList, homeID, roomID), promise);
    }

    @ReactMethod
    public void deleteAccessory(String uuid, Promise promise) {
        Logger.d(TAG, "deleteAccessory, uuid: " + uuid);
        handleCallRequestResult(getAppContext().devReqRemoveDevice(uuid), promise);
    }

    @ReactMethod
    public void setLedStatus(String uuid, boolean status, Promise promise) {
        Logger.d(TAG, "setLedStatus, uuid: " + uuid);
        handleCallRequestResult(getAppContext().reqSetLedStatus(uuid, status), promise);
    }

    @ReactMethod
    public void saveElectricPriceInfo(String uuid, ReadableMap info, Promise promise) {
        Logger.d(TAG, "saveElectricPriceInfo, uuid: " + uuid);
        ElectricPriceInfoBean epb;

        // enable and priceType must be present as numbers, since they are read with getInt without
        // a hasKey check; each price and interval string missing from the map becomes an empty
        // string.
        epb = new ElectricPriceInfoBean(
                (info.getInt("enable") == 1),
                info.getInt("priceType"),
                info.hasKey("singlePrice") ? info.getString("singlePrice") : "",
                info.hasKey("peakPrice") ? info.getString("peakPrice") : "",
                info.hasKey("valleyPrice") ? info.getString("valleyPrice") : "",
                info.hasKey("parityPrice") ? info.getString("parityPrice") : "",
                info.hasKey("peakInterval") ? info.getString("peakInterval") : "",
                info.hasKey("valleyInterval") ? info.getString("valleyInterval") : "",
                info.hasKey("parityInterval") ? info.getString("parityInterval") : ""
        );
        handleCallRequestResult(getAppContext().reqSaveElectricPriceInfo(uuid, epb), promise);
    }

    @ReactMethod
    public void getPowerUsageDetail(String uuid, int queryType, Promise promise) {
        Logger.d(TAG, "getPowerUsageDetail, uuid: " + uuid);
        // Parked with the uuid because the result handler reads the power usage detail for this
        // uuid.
        handleCallRequestResult(getAppContext().reqGetPowerUsageDetail(uuid, queryType), promise, ANSWER_POWER_USAGE, uuid);
    }
}
