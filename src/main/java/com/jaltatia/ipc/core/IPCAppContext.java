/*
 * Wraps a native JNI library behind one Java object that owns a single native context handle. The
 * static block loads the libraries. The field initialiser then creates the context from storage
 * paths and app identity, and the constructor sends device and locale details to it. Almost every
 * public method forwards its arguments and mNativeContextPointer to a matching native method and
 * returns the result unchanged. A few add Java-side steps: null and address checks, network-name
 * mapping, and boolean-to-int conversion. The post methods wrap ids and payloads in IPCAppEvent
 * subclasses and publish them on a private EventBus, which listeners join through the register
 * methods.
 */
package com.jaltatia.ipc.core;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import common.cache.file.util.CacheDirectoryUtil;
import base.common.util.Logger;
import base.common.util.AppUtils;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.bean.CPEWifiScanResult;
import com.jaltatia.ipc.bean.DeviceBeanForOnboarding;
import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.bean.DeviceStorageInfo;
import com.jaltatia.ipc.bean.DeviceWifiConnectionInfo;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.IPCAppVersionInfo;
import com.jaltatia.ipc.bean.ParamBean;
import com.jaltatia.ipc.bean.TaskInfo;
import com.jaltatia.ipc.bean.TerminalLoginLogBean;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each instance holds its own native context handle from construction onward. Every wrapper passes
 * that handle, so calls on one instance act only on the context that instance created.
 */
public class IPCAppContext {
    private static final String TAG = IPCAppContext.class.getSimpleName();
    public int mLoadSessionId = 0;
    /**
     * Starts at Integer.MIN_VALUE so that ordinary event ids do not match it. postAppEvent posts
     * an event sticky only when its deviceID equals the value held here, so nothing becomes sticky
     * until this public field is set.
     */
    public int mCheckNewestAppVersionID = Integer.MIN_VALUE;
    /**
     * Runs during instance initialisation, after the static block has loaded the JNI library and
     * before the constructor body, so setAppClientInfo already sees this handle. It passes the
     * internal files dir, the external files dir, a DCIM/TP_LINK folder under it, a filecache
     * folder under the cache root, and the app id, version code and beta flag.
     */
    protected long mNativeContextPointer = appInitNative(IpcApplication.instance.getFilesDir().getAbsolutePath(), IpcApplication.instance.getExternalFilesDir(null).getAbsolutePath(),
            IpcApplication.instance.getExternalFilesDir(null).getAbsolutePath() + "/DCIM/TP_LINK", CacheDirectoryUtil.getRootDir(IpcApplication.instance).getAbsolutePath() + "/filecache"
            , AppUtils.getAppId(IpcApplication.instance), AppUtils.getVersionCode(IpcApplication.instance), AppUtils.isBetaVersion(IpcApplication.instance));

    static {
        // The shared C++ runtime is loaded ahead of the JNI library. Both loads happen in a static
        // initialiser, which the language runs before any instance field initialiser, so
        // appInitNative is bound before it is first called.
        System.loadLibrary("c++_shared");
        System.loadLibrary("IPCAppContextJNI");
    }

    /**
     * A private bus instance rather than the library's default singleton. Only objects registered
     * through this context receive events posted here, and events posted elsewhere never reach
     * them.
     */
    private de.greenrobot.event.EventBus mEventBus = new de.greenrobot.event.EventBus();

    public IPCAppContext() {
        // Sends the client description to the native context right after the handle exists. The
        // status code that setAppClientInfo returns is discarded here.
        setAppClientInfo();
    }

    public void registerEventListener(Object rec) {
        // EventBus keeps a reference to each registered object until it is unregistered. Each
        // register call should therefore be paired with unregisterEventListener when the listener
        // goes away.
        mEventBus.register(rec);
    }

    public void unregisterEventListener(Object rec) {
        mEventBus.unregister(rec);
    }

    public void registerStickyEventListener(Object rec) {
        // A sticky registration also delivers, at once, the last sticky event of each subscribed
        // type. In this class only postAppEvent posts sticky events, and only for the
        // version-check id.
        mEventBus.registerSticky(rec);
    }

    /******************************
     *  App common utils
     ******************************/
    public String getErrorMessage(int errorCode) {
        // The code-to-text lookup happens wholly in native code; nothing is cached on the Java
        // side.
        return getErrorMessageNative(errorCode, mNativeContextPointer);
    }

    public boolean appIsLogin() {
        return appIsLoginNative(mNativeContextPointer);
    }

    public boolean appIsStarted() {
        return appIsStartedNative(mNativeContextPointer);
    }

    public int appReqStart(boolean isCloudMode) {
        // The mode flag goes straight to native code. As with the other int wrappers here, the
        // returned value is not checked or translated in Java.
        return appReqStartNative(isCloudMode, mNativeContextPointer);
    }

    public int appReqStop() {
        return appReqStopNative(mNativeContextPointer);
    }

    public int appReqTestServer() {
        return appReqTestServerNative(mNativeContextPointer);
    }

    public int appReqChangeMode(boolean cloudMode) {
        return appReqChangeModeNative(cloudMode, mNativeContextPointer);
    }

    public void appRelease() {
        // Native state is released for this handle, but mNativeContextPointer is not cleared. The
        // field alone therefore cannot tell whether release has happened, and later wrappers still
        // pass the same value.
        appReleaseNative(mNativeContextPointer);
    }

    public int appConnectivityChanged() {
        return appConnectivityChangedNative(mNativeContextPointer);
    }

    public TaskInfo appGetTaskInfo(int taskID) {
        // This native takes the pointer first and the task id second, the reverse of most natives
        // in this class.
        return appGetTaskInfoNative(mNativeContextPointer, taskID);
    }

    public String appGetAgreementURL() {
        return appGetAgreementURLNative(mNativeContextPointer);
    }

    public String appGetTechnicalAssistanceTel() {
        return appGetTechnicalAssistanceTelNative(mNativeContextPointer);
    }

    public int appCancelHandlerTask(int[] handleID) {
        // The whole handle array goes to native code in one call rather than one call per id.
        return appCancelHandlerTaskNative(handleID, mNativeContextPointer);
    }

    public int appCancelTask(int taskID) {
        return appCancelTaskNative(taskID, mNativeContextPointer);
    }

    public long getNativeContextPointer() {
        // Returns what native code reports for the handle, not the field itself, so the value need
        // not equal mNativeContextPointer.
        return getAppContextPointerNative(mNativeContextPointer);
    }

    /******************************
     *  App config
     ******************************/

    public int AppConfigUpdateIsAuthenticationCompleted(boolean completed, long timeStamp) {
        // The flag and its timestamp travel together in a single native call.
        return AppConfigUpdateIsAuthenticationCompletedNative(completed, timeStamp, mNativeContextPointer);
    }

    public int AppConfigUpdateDetectDiskRemind(boolean isRemind, long timeStamp) {
        return AppConfigUpdateDetectDiskRemindNative(isRemind, timeStamp, mNativeContextPointer);
    }

    /**
     * outId and outChannelId are plain Java primitives, so they are inputs only; native code
     * cannot write values back through them.
     */
    public boolean AppConfigGetDevUpgradeRemind(long outId, int outChannelId, String upgradeVersion) {
        return AppConfigGetDevUpgradeRemindNative(outId, outChannelId, upgradeVersion, mNativeContextPointer);
    }

    public boolean AppConfigGetAutoLogin() {
        return AppConfigGetAutoLoginNative(mNativeContextPointer);
    }

    public List<UserBean> AppConfigGetCloudLoginHistory() {
        return AppConfigGetCloudLoginHistoryNative(mNativeContextPointer);
    }

    public int AppConfigCleanPasswordAndTokenOfSpecifiedAccount(String username) {
        return AppConfigCleanPasswordAndTokenOfSpecifiedAccountNative(mNativeContextPointer, username);
    }

    public int AppConfigDeleteLoginHistory(String username) {
        return AppConfigDeleteLoginHistoryNative(mNativeContextPointer, username);
    }

    public int AppConfigUpdateAppVersionRemind(int serviceCode, boolean isRemind) {
        return AppConfigUpdateAppVersionRemindNative(serviceCode, isRemind, mNativeContextPointer);
    }

    public int[] AppConfigGetAppVersionRemind() {
        return AppConfigGetAppVersionRemindNative(mNativeContextPointer);
    }

    public boolean AppConfigGetServiceRemind(String serviceID) {
        return AppConfigGetServiceRemindNative(serviceID, mNativeContextPointer);
    }

    public int AppConfigUpdateFindPwdPhoneNum(String phoneNum) {
        return AppConfigUpdateFindPwdPhoneNumNative(phoneNum, mNativeContextPointer);
    }

    public int AppConfigUpdateBiometricSetting(String username, boolean bioOpen) {
        return AppConfigUpdateBiometricSettingNative(username, bioOpen, mNativeContextPointer);
    }

    public boolean AppConfigGetBiometricSetting(String username) {
        return AppConfigGetBiometricSettingNative(username, mNativeContextPointer);
    }

    @NonNull
    public String AppConfigGetFindPwdPhoneNum() {
        String phoneNum = AppConfigGetFindPwdPhoneNumNative(mNativeContextPointer);
        // A null from native code becomes the empty string, which keeps the @NonNull promise made
        // to callers.
        return phoneNum == null ? "" : phoneNum;
    }

    /******************************
     *  Onboarding
     ******************************/
    public int onboardInit(String gatewayIP, int gatewayPort, int devType) {
        // Only the gateway address is logged; the port and device type go to native code unlogged.
        Logger.d(TAG, "IP : " + gatewayIP);
        return onboardInitNative(gatewayIP, gatewayPort, devType, mNativeContextPointer);
    }

    public int onboardCheckQRCode(String qrCode) {
        return onboardCheckQRCodeNative(mNativeContextPointer, qrCode);
    }

    public int onboardGetDeviceTypeByQRCode() {
        return onboardGetDeviceTypeByQRCodeNative(mNativeContextPointer);
    }

    public int onboardGetSpeakerTypeByQRCode() {
        return onboardGetSpeakerTypeByQRCodeNative(mNativeContextPointer);
    }

    public int onboardGetLedTypeByQRCode() {
        return onboardGetLedTypeByQRCodeNative(mNativeContextPointer);
    }

    public int onboardGetOnboardingTypeByQRCode() {
        return onboardGetOnboardingTypeByQRCodeNative(mNativeContextPointer);
    }

    public int onboardGetConnectStatus() {
        return onboardGetConnectStatusNative(mNativeContextPointer);
    }

    public int onboardReqScanWifi() {
        return onboardReqScanWifiNative(mNativeContextPointer);
    }

    public ArrayList<CPEWifiScanResult> onboardGetScannedWifiList() {
        return onboardGetScanedWifiListNative(mNativeContextPointer);
    }

    public int onboardReqQueryConnectStatus() {
        return onboardReqQueryConnectStatusNative(mNativeContextPointer);
    }

    public int onboardReqSendWifiInfo(TPWifiScanResult CPEWifiScanResult) {
        // The native parameter is declared as Object, so the TPWifiScanResult is handed over
        // without any conversion.
        return onboardReqSendWifiInfoNative(CPEWifiScanResult, mNativeContextPointer);
    }

    public int OnboardReqConnectWifi(String bSSID, String passwd) {
        // Passes the pointer first, then the BSSID and password, matching the order of the native
        // declaration.
        return onboardReqConnectWifiNative(mNativeContextPointer, bSSID, passwd);
    }

    public int onboardReqGetWanStatus() {
        return onboardReqGetWanStatusNative(mNativeContextPointer);
    }

    public int onboardReqGetDeviceStatus(int devType) {
        // getIpAddress picks the local address when the context reports a login, and the Wi-Fi
        // address otherwise.
        String IpAddress = getIpAddress();
        if (IpAddress == null) {
            // Returns -15 without any native call when no address is found. onboardReqSmartConfig
            // returns the same value for its own missing-address case.
            return -15;
        }
        return onboardReqGetDeviceStatusNative(IpAddress, devType, mNativeContextPointer);
    }

    public int onboardReqGetCPEInfo() {
        return onboardReqGetCPEInfoNative(mNativeContextPointer);
    }

    public int onboardReqSmartConfig(String wifiline, String password, int authType, int byteOrder) {
        // Only the Wi-Fi address is checked here, whatever the login state, unlike
        // onboardReqGetDeviceStatus, which may use the local address.
        String ipAddress = AppUtils.getWifiIpAddress(IpcApplication.instance);
        if (ipAddress == null) {
            return -15;
        }
        // The Wi-Fi address is fetched again for the call; the ipAddress local serves only the
        // null check above.
        return onboardReqSmartConfigNative(wifiline, password, AppUtils.getWifiIpAddress(IpcApplication.instance), authType, byteOrder, mNativeContextPointer);
    }

    public int onboardReqStartAutoScan() {
        return onboardReqStartAutoScanNative(mNativeContextPointer);
    }

    public int onboardReqStopScan() {
        return onboardReqStopScanNative(mNativeContextPointer);
    }

    public byte[] onboardAudioWifiConfigGenerator(int authType, String wifiline, String password, String region) {
        // Arguments are bound by position: authType, wifiline, password, then region. The byte
        // array built by native code is returned as-is.
        return onboardAudioWifiConfigGeneratorNative(authType, wifiline, password, region, mNativeContextPointer);
    }

    public DeviceBeanForOnboarding onboardGetDeviceBeanForOnboarding() {
        return onboardGetDeviceBeanForOnboardingNative(mNativeContextPointer);
    }

    public int onboardReqLogin(String username, String password, boolean remember) {
        // The three arguments pass through in order, with the pointer appended last.
        return onboardReqLoginNative(username, password, remember, mNativeContextPointer);
    }

    public int onboardReqGetQRCode() {
        return onboardReqGetQRCodeNative(mNativeContextPointer);
    }

    public int onboardReqModifyIP(String ip, String subnetMask, boolean enableDHCP, long leaseTime, int mtu) {
        return onboardReqModifyIPNative(ip, subnetMask, enableDHCP, leaseTime, mtu, mNativeContextPointer);
    }

    public ParamBean onboardGetQRCode() {
        return onboardGetQRCodeNative(mNativeContextPointer);
    }

    public int onboardReqModifyDistance(boolean on, int distance) {
        return onboardReqModifyDistanceNative(on, distance, mNativeContextPointer);
    }

    public String onboardOnGetPwd() {
        return onboardOnGetPwdNative(mNativeContextPointer);
    }

    public int[] onboardOnGetDeviceStatus() {
        return onboardOnGetDeviceStatusNative(mNativeContextPointer);
    }

    public int onbardOnSetPwd(String vps) {
        // Pointer first, then the string, matching this native's declaration.
        return onboardOnSetPwdNative(mNativeContextPointer, vps);
    }

    public int onboardOnSetIPPort(String p2pSN, int devchannel) {
        // The serial arrives as a String here, though several device natives take a long serial.
        return onboardOnSetIPPortNative(p2pSN, devchannel, mNativeContextPointer);
    }

    public int onboardSetQRCode(String qrCode, boolean enable) {
        // Native code takes the flag as an int, so true is sent as 1 and false as 0.
        return onboardSetQRCodeNative(qrCode, enable ? 1 : 0, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult onboardWifiPwdSanityCheck(String pwd, int authType) {
        // The validation result object is built in native code; Java neither inspects nor alters
        // it.
        return onboardWifiPwdSanityCheckNative(pwd, authType, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult onboardSSIDSanityCheck(String ssid) {
        // Same pattern as the password check, with the SSID as the only input.
        return onboardSSIDSanityCheckNative(ssid, mNativeContextPointer);
    }

    public int onboardReqModifyDevName(String devName) {
        return onboardReqModifyDevNameNative(devName, mNativeContextPointer);
    }

    /******************************
     *  Cloud
     ******************************/

    public String cloudGetWifiSsid() {
        return cloudGetWifiSsidNative(mNativeContextPointer);
    }

    public String cloudGetWifiPassword() {
        return cloudGetWifiPasswordNative(mNativeContextPointer);
    }

    public int cloudReqGetDeviceStatusByQRCode(String qrCode, int barCodeType) {
        return cloudReqGetDeviceStatusByQRCodeNative(qrCode, barCodeType, mNativeContextPointer);
    }

    public int cloudReqCheckWifiStrength(int devId) {
        return cloudReqCheckWifiStrengthNative(devId, mNativeContextPointer);
    }

    public int cloudCancelCheckWifiStrength(int taskId) {
        return cloudCancelCheckWifiStrengthNative(taskId, mNativeContextPointer);
    }

    public int cloudReqLogin(String userName, String password) {
        return cloudReqLoginNative(userName, password, mNativeContextPointer);
    }

    public int cloudReqLogout() {
        return cloudReqLogoutNative(mNativeContextPointer);
    }

    public int cloudReqGetAccountStatus(String userName) {
        return cloudReqGetAccountStatusNative(userName, mNativeContextPointer);
    }

    public int cloudReqSendRegisterVerifyCode(String userName) {
        return cloudReqSendRegisterVerifyCodeNative(userName, mNativeContextPointer);
    }

    public int cloudReqCheckRegisterVerifyCode(String userName, String code) {
        return cloudReqCheckRegisterVerifyCodeNative(userName, code, mNativeContextPointer);
    }

    public int cloudReqSendResetPasswordVerifyCode(String userName) {
        return cloudReqSendResetPasswordVerifyCodeNative(userName, mNativeContextPointer);
    }

    public int cloudReqResetPassword(String userName, String password, String resetToken) {
        return cloudReqResetPasswordNative(userName, password, resetToken, mNativeContextPointer);
    }

    public int cloudReqCheckResetPasswordVerifyCode(String userName, String code) {
        return cloudReqCheckResetPasswordVerifyCodeNative(userName, code, mNativeContextPointer);
    }

    public int cloudReqRegister(String userName, String password, String registerToken) {
        return cloudReqRegisterNative(userName, password, registerToken, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult cloudSanityCheck(String deviceID, String userName, String code) {
        // The three-argument form and the four-argument form below call different natives.
        // Choosing the overload decides whether groupName takes part in the check.
        return cloudSanityCheckNative(deviceID, userName, code, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult cloudSanityCheck(String deviceID, String userName, String code, String groupName) {
        // Adds groupName and routes to the group-aware native.
        return cloudSanityCheckWithGroupNative(deviceID, userName, code, groupName, mNativeContextPointer);
    }

    public int cloudReqModifyPassword(String oldPassord, String newPassord, String requestID) {
        return cloudReqModifyPasswordNative(oldPassord, newPassord, requestID, mNativeContextPointer);
    }

    public int[] cloudOnGetDeviceStatusByBarCode(int requestID) {
        return cloudOnGetDeviceStatusByBarCodeNative(requestID, mNativeContextPointer);
    }

    public List<TerminalLoginLogBean> cloudGetTerminalLoginLogs() {
        return cloudGetTerminalLoginLogsNative(mNativeContextPointer);
    }

    public int cloudReqGetTerminalLoginLogs() {
        return cloudReqGetTerminalLoginLogsNative(mNativeContextPointer);
    }

    public int cloudReqUploadFeedback(String briefType, String briefDesc, String phoneType,
                                      String os, String phoneNumber, String account) {
        return cloudReqUploadFeedbackNative(briefType, briefDesc, phoneType, os, phoneNumber, account, mNativeContextPointer);
    }

    public int cloudReqCheckNewestAppVersion() {
        // The app id and version code are read from the application on each call rather than
        // stored, so the request always describes the running build.
        return cloudReqCheckNewestAppVersionNative(AppUtils.getAppId(IpcApplication.instance), AppUtils.getVersionCode(IpcApplication.instance), mNativeContextPointer);
    }

    public IPCAppVersionInfo cloudGetNewestAppVersionInfo() {
        return cloudGetNewestAppVersionInfoNative(mNativeContextPointer);
    }

    public int cloudReqGetQrcodeByDeviceID(String deviceID) {
        return cloudReqGetQrcodeByDeviceIDNative(mNativeContextPointer, deviceID);
    }

    public int cloudReqGetWifiSettings(String ssid, String password) {
        return cloudReqGetWifiSettingsNative(mNativeContextPointer, ssid, password);
    }

    public int cloudReqMoveDevicesToOtherGroup(ArrayList<DeviceBean> devices, String fromGroupUuid, String toGroupUuid) {
        // The list size is passed alongside the list so native code receives the count as an int.
        // A null list throws NullPointerException here, before any native call.
        return cloudReqMoveDevicesToOtherGroupNative(devices, devices.size(), fromGroupUuid, toGroupUuid, mNativeContextPointer);
    }

    /******************************
     *  Device
     ******************************/
    public ArrayList<DeviceBean> devGetDeviceListOnDiskStatus(int dirType, int CCType) {
        // Both disk-status list methods share one native. The last argument selects the mode: 0
        // here and 1 in devGetDeviceListOnDiskDetectStatus. The third argument passes through
        // unchanged under either name.
        return devGetDeviceListOnDiskStatusNative(mNativeContextPointer, dirType, CCType, 0);
    }

    public ArrayList<DeviceBean> devGetDeviceListOnDiskDetectStatus(int dirType, int dirParam) {
        // Mode 1. dirParam fills the same slot that CCType fills in the method above.
        return devGetDeviceListOnDiskStatusNative(mNativeContextPointer, dirType, dirParam, 1);
    }

    public DeviceBean devGetDeviceBeanById(long devId, int channel) {
        return devGetDeviceBeanByIdNative(mNativeContextPointer, devId, channel);
    }

    public boolean devGetIfNeedUpgradePreset() {
        return devGetIfNeedUpgradePresetNative(mNativeContextPointer);
    }

    public String devGetPresetFileUrl(long devID, int channel, int operationID, int TypeID) {
        return devGetPresetFileUrlNative(mNativeContextPointer, devID, channel, operationID, TypeID);
    }

    public String devGetCoverUri(long deviceID, int channelID) {
        return devGetCoverUriNative(mNativeContextPointer, deviceID, channelID);
    }

    public ArrayList<DeviceBean> devGetGroupDeviceList(String qGroupId) {
        return devGetGroupDeviceListNative(mNativeContextPointer, qGroupId);
    }

    public ArrayList<DeviceStorageInfo> devGetSDInfos(long devID, int channelID) {
        // Forwards to devGetStorageInfosNative, which returns a list of storage infos for the
        // device and channel.
        return devGetStorageInfosNative(mNativeContextPointer, devID, channelID);
    }

    public DeviceWifiConnectionInfo devGetWifiConnectionInfo(long deviceID, int channelID) {
        // The matching native is itself public, so callers can reach it directly as well as
        // through this wrapper.
        return devGetWifiConnectionInfoNative(mNativeContextPointer, deviceID, channelID);

    }

    public DeviceBeanFromOnvif devGetScannedDeviceByMac(String mac) {
        return devGetScannedDeviceByMacNative(mNativeContextPointer, mac);
    }

    public int devReqAddDevice(String account, int region, String username, String password, long flag, int devId, int timeZone, int channel) {
        // Logs account, region and username; the password and the remaining numeric arguments are
        // not logged.
        Logger.d(TAG, String.format("add new device ( %s , %d , %s )", account, region, username));
        return devReqAddNewDeviceNative(mNativeContextPointer, account, region, username, password, flag, devId, timeZone, channel);
    }

    public int devReqAddDeviceByQRCode(String qrCode, String username, String userNickName, int timeZone) {
        // Logs the QR code, username and nickname before the native call; the time zone is not
        // logged.
        Logger.d(TAG, String.format("add new device ( %s , %s , %s )", qrCode, username, userNickName));
        return devReqAddDeviceByQRCodeNative(mNativeContextPointer, qrCode, username, userNickName, timeZone);
    }

    public int devReqAddDeviceByNewQRCode(int scanType, String qrCode, String connectType, boolean needExtraDecode, int timeZone, int timeJust) {
        // Unlike the two add methods above, this one logs nothing before calling native code.
        return devReqAddDeviceByNewQRCodeNative(mNativeContextPointer, scanType, qrCode, connectType, needExtraDecode, timeZone, timeJust);
    }

    public boolean devGetHasUnformattedSDDevice(int timeZone) {
        return devGetHasUnformattedSDDeviceNative(mNativeContextPointer, timeZone);
    }

    public int devReqAuthenticate(long p2pSN, int channel, String userName, String password) {
        return devReqAuthenticateNative(mNativeContextPointer, p2pSN, channel, userName, password);
    }

    public int devReqFormatSD(long p2pSN, String sdPath, int timeZone) {
        return devReqFormatSDNative(mNativeContextPointer, p2pSN, sdPath, timeZone);
    }

    public int devReqModifyDeviceHttpPort(long p2pSN, int channel, int port) {
        return devReqModifyDeviceHttpPortNative(mNativeContextPointer, p2pSN, channel, port);
    }

    /******************************
     *  Utils
     ******************************/
    public TPEditTextValidator.SanityCheckResult sanityCheckPhoneNumber(String phoneNum) {
        return sanityCheckPhoneNumberNative(phoneNum, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult devSanityCheck(String p2pSN, String devName, String devPwd, String wifiName) {
        return devSanityCheckNative(p2pSN, devName, devPwd, wifiName, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult sanityCheckIP(String invite_code) {
        return sanityCheckIPNative(invite_code, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult sanityCheckNetMask(String netMask) {
        return sanityCheckNetMaskNative(netMask, mNativeContextPointer);
    }

    public TPEditTextValidator.SanityCheckResult sanityCheckPort(String port) {
        return sanityCheckPortNative(port, mNativeContextPointer);
    }
    /******************************
     *  Share
     ******************************/

    public String shareGetAppDownloadUrl() {
        return shareGetAppDownloadUrlNative(mNativeContextPointer);
    }


    /******************************
     *  IPC App Event
     ******************************/
    public void updateMainTab(int fragmentIndex) {
        Logger.d(TAG, "updateMainTab " + fragmentIndex);
        // The tab index is sent as operationID with deviceID -1 and an empty payload. It is posted
        // directly, not through postAppEvent, so it is never sticky whatever
        // mCheckNewestAppVersionID holds.
        mEventBus.post(new IPCAppEvent.AppEvent(-1, fragmentIndex, 0, 0l, null));
    }




    /******************************
     *  Private API
     ******************************/
    private String getIpAddress() {
        // The choice depends on native login state at the moment of the call. A null from either
        // lookup makes onboardReqGetDeviceStatus return -15.
        return appIsLogin() ? AppUtils.getLocalIpAddress(IpcApplication.instance) : AppUtils.getWifiIpAddress(IpcApplication.instance);
    }

    /**
     * The only native here that takes no context pointer. Its return value becomes
     * mNativeContextPointer and is then passed to every other native.
     */
    protected native long appInitNative(String internalStorage,
                                        String defaultCacheDir,
                                        String defaultImageCacheDir,
                                        String defaultFileCacheDir,
                                        String appId,
                                        int appVersion,
                                        boolean isBetaVersion);


    /**
     * Every native below gets the context pointer as its first or last parameter. Each Java
     * declaration must match its native counterpart's name and signature, or the call fails at run
     * time with UnsatisfiedLinkError.
     */
    private native String getErrorMessageNative(int errorCode, long contextPointer);


    public String getUsername() {
        // Returns the name as native code reports it; there is no null substitution here, unlike
        // AppConfigGetFindPwdPhoneNum.
        return getUsernameNative(mNativeContextPointer);
    }

    private native String getUsernameNative(long contextPointer);


    private native boolean appIsLoginNative(long contextPointer);

    private native boolean appIsStartedNative(long contextPointer);

    private native int appReqStartNative(boolean isCloudMode, long contextPointer);

    private native void appReleaseNative(long contextPointer);

    private native int appReqStopNative(long contextPointer);

    private native int appReqChangeModeNative(boolean isCloudMode, long contextPointer);

    private native int appReqTestServerNative(long contextPointer);

    private native int appConnectivityChangedNative(long contextPointer);

    private native TaskInfo appGetTaskInfoNative(long contextPointer, int taskID);

    private native String appGetAgreementURLNative(long contextPointer);

    private native String appGetTechnicalAssistanceTelNative(long contextPointer);

    private native int appCancelHandlerTaskNative(int[] handleID, long contextPointer);

    private native int appCancelTaskNative(int taskID, long contextPointer);

    private native int AppConfigUpdateIsAuthenticationCompletedNative(boolean isCompleted, long timeStamp, long contextPointer);

    private native int AppConfigUpdateDetectDiskRemindNative(boolean isRemind, long timeStamp, long contextPointer);

    private native int AppConfigUpdateFishEyeIPCInstallStyleNative(int installStyle, long deviceId, long contextPointer);

    private native boolean AppConfigGetDevUpgradeRemindNative(long outId, int outChannelId, String upgradeVersion, long contextPointer);

    private native boolean AppConfigGetAutoLoginNative(long contextPointer);

    private native List<UserBean> AppConfigGetCloudLoginHistoryNative(long contextPointer);

    private native int AppConfigCleanPasswordAndTokenOfSpecifiedAccountNative(long contextPointer, String username);

    private native int AppConfigDeleteLoginHistoryNative(long contextPointer, String username);

    private native int AppConfigUpdateAppVersionRemindNative(int serviceCode, boolean isRemind, long contextPointer);

    private native int[] AppConfigGetAppVersionRemindNative(long contextPointer);

    private native boolean AppConfigGetServiceRemindNative(String serviceID, long contextPointer);

    private native int AppConfigUpdateFindPwdPhoneNumNative(String phoneNum, long contextPointer);

    private native int AppConfigUpdateBiometricSettingNative(String userName, boolean bioOpen, long contextPointer);

    private native boolean AppConfigGetBiometricSettingNative(String userName, long contextPointer);

    private native String AppConfigGetFindPwdPhoneNumNative(long contextPointer);

    private native int onboardInitNative(String gatewayIP, int port, int deviceType, long contextPointer);

    private native int onboardCheckQRCodeNative(long contextPointer, String qrCode);

    private native int onboardGetDeviceTypeByQRCodeNative(long contextPointer);

    private native int onboardGetLedTypeByQRCodeNative(long contextPointer);

    private native int onboardGetConnectStatusNative(long contextPointer);

    private native int onboardGetSpeakerTypeByQRCodeNative(long contextPointer);

    private native int onboardGetOnboardingTypeByQRCodeNative(long contextPointer);

    private native int onboardReqScanWifiNative(long contextPointer);

    private native ArrayList<CPEWifiScanResult> onboardGetScanedWifiListNative(long contextPointer);

    private native int onboardReqQueryConnectStatusNative(long contextPointer);

    private native int onboardReqSendWifiInfoNative(Object cpeWifiSacanResult, long contextPointer);

    /**
     * Pointer first; onboardConnectWifi's public name differs in case but binds to this method.
     */
    private native int onboardReqConnectWifiNative(long contextPointer, String bSSID, String passwd);

    private native int onboardReqGetWanStatusNative(long contextPointer);

    private native int onboardReqGetDeviceStatusNative(String IpAddress, int devType, long contextPointer);

    private native int onboardReqGetCPEInfoNative(long contextPointer);

    private native int onboardReqSmartConfigNative(String wifiline, String password, String netIpAddress, int authType, int byteOrder, long contextPointer);

    private native int onboardReqStartAutoScanNative(long contextPointer);

    private native int onboardReqStopScanNative(long contextPointer);

    private native byte[] onboardAudioWifiConfigGeneratorNative(int authType, String soundMode, String wifiPwd, String wifiType, long contextPointer);

    private native DeviceBeanForOnboarding onboardGetDeviceBeanForOnboardingNative(long contextPointer);

    /**
     * Native parameter names differ from the wrapper's, but binding is by position: username,
     * password, then the remember flag.
     */
    private native int onboardReqLoginNative(String userName, String stokSN, boolean bound, long contextPointer);

    private native int onboardReqGetQRCodeNative(long contextPointer);

    private native int onboardReqModifyIPNative(String ip, String subnetMask, boolean enableDHCP, long leaseTime, int mtu, long contextPointer);

    private native ParamBean onboardGetQRCodeNative(long contextPointer);

    private native int onboardReqModifyDistanceNative(boolean on, int distance, long contextPointer);

    private native String onboardOnGetPwdNative(long contextPointer);

    private native int[] onboardOnGetDeviceStatusNative(long contextPointer);

    private native int onboardOnSetPwdNative(long contextPointer, String vps);

    private native int onboardOnSetIPPortNative(String p2pSN, int devchannel, long contextPointer);

    /**
     * Takes the int that onboardSetQRCode derives from its boolean.
     */
    private native int onboardSetQRCodeNative(String qrCode, int isShowQrCode, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult onboardWifiPwdSanityCheckNative(String pwd, int authType, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult onboardSSIDSanityCheckNative(String ssid, long contextPointer);

    private native int onboardReqModifyDevNameNative(String devName, long contextPointer);

    /**
     * Backs getNativeContextPointer, which returns this result rather than the field.
     */
    private native long getAppContextPointerNative(long contextPointer);


    private native String cloudGetWifiSsidNative(long contextPointer);

    private native String cloudGetWifiPasswordNative(long contextPointer);

    private native int cloudReqGetDeviceStatusByQRCodeNative(String qrCode, int barCodeType, long contextPointer);

    private native int cloudReqCheckWifiStrengthNative(int devId, long contextPointer);

    private native int cloudCancelCheckWifiStrengthNative(int taskId, long contextPointer);

    private native int cloudReqLoginNative(String userName, String password, long contextPointer);

    private native int cloudReqLogoutNative(long contextPointer);

    private native int cloudReqGetAccountStatusNative(String userName, long contextPointer);

    private native int cloudReqSendRegisterVerifyCodeNative(String userName, long contextPointer);

    private native int cloudReqCheckRegisterVerifyCodeNative(String userName, String code, long contextPointer);

    private native int cloudReqSendResetPasswordVerifyCodeNative(String userName, long contextPointer);

    private native int cloudReqResetPasswordNative(String userName, String password, String resetToken, long contextPointer);

    private native int cloudReqCheckResetPasswordVerifyCodeNative(String userName, String code, long contextPointer);

    private native int cloudReqRegisterNative(String userName, String password, String registerToken, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult cloudSanityCheckNative(String deviceID, String userName, String code, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult cloudSanityCheckWithGroupNative(String deviceID, String userName, String code, String groupName, long contextPointer);

    private native int cloudReqModifyPasswordNative(String oldPassord, String newPassord, String requestID, long contextPointer);

    private native int[] cloudOnGetDeviceStatusByBarCodeNative(int requestID, long contextPointer);

    private native int cloudReqGetTerminalLoginLogsNative(long contextPointer);

    private native int cloudReqUploadFeedbackNative(String briefType, String briefDesc, String phoneType, String os, String phoneNumber, String account, long contextPointer);

    private native int cloudReqCheckNewestAppVersionNative(String productId, int appVersion, long contextPointer);

    private native IPCAppVersionInfo cloudGetNewestAppVersionInfoNative(long contextPointer);

    private native int cloudReqGetQrcodeByDeviceIDNative(long contextPointer, String deviceID);

    /**
     * Declared public, unlike most natives here.
     */
    public native DeviceWifiConnectionInfo devGetWifiConnectionInfoNative(long contextPointer, long devID, int channelID);

    private native int cloudReqGetWifiSettingsNative(long contextPointer, String ssid, String password);

    /**
     * The size argument lets native code size its work without querying the Java list.
     */
    private native int cloudReqMoveDevicesToOtherGroupNative(ArrayList<DeviceBean> devices, int size, String fromGroupUuid, String toGroupUuid, long contextPointer);

    private native List<TerminalLoginLogBean> cloudGetTerminalLoginLogsNative(long contextPointer);

    /**
     * mode is the 0 or 1 chosen by the two disk-status wrappers.
     */
    private native ArrayList<DeviceBean> devGetDeviceListOnDiskStatusNative(long contextPointer, int dirType, int CCType, int mode);

    private native DeviceBean devGetDeviceBeanByIdNative(long contextPointer, long devId, int channel);

    private native boolean devGetIfNeedUpgradePresetNative(long contextPointer);

    private native String devGetPresetFileUrlNative(long contextPointer, long devID, int channel, int operationID, int TypeID);

    private native String devGetCoverUriNative(long contextPointer, long deviceID, int channelID);

    private native ArrayList<DeviceBean> devGetGroupDeviceListNative(long contextPointer, String qGroupId);

    private native ArrayList<DeviceStorageInfo> devGetStorageInfosNative(long contextPointer, long devID, int channelID);

    private native DeviceBeanFromOnvif devGetScannedDeviceByMacNative(long contextPointer, String mac);

    private native int devReqAddNewDeviceNative(long contextPointer, String account, int region, String username, String password, long flag, int devId, int timeZone, int channel);

    private native int devReqAddDeviceByQRCodeNative(long contextPointer, String qrCode, String username, String userNickName, int timeZone);

    private native int devReqAddDeviceByNewQRCodeNative(long contextPointer, int scanType, String qrCode, String connectType, boolean needExtraDecode, int timeZone, int timeJust);

    private native boolean devGetHasUnformattedSDDeviceNative(long contextPointer, int timeZone);

    private native int devReqAuthenticateNative(long contextPointer, long p2pSN, int channel, String userName, String password);

    private native int devReqFormatSDNative(long contextPointer, long p2pSN, String sdPath, int timeZone);

    private native int devReqModifyPasswordNative(long contextPointer, long p2pSN, int channel, String deviceID, String requestID, String oldPwd, String newPwd, int timeZone);

    private native int devReqModifyDeviceHttpPortNative(long contextPointer, long p2pSN, int channel, int port);

    private native TPEditTextValidator.SanityCheckResult devSanityCheckNative(String p2pSN, String devName, String devPwd, String wifiName, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckPhoneNumberNative(String phoneNum, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckIPNative(String ip, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckNetMaskNative(String netMask, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckPortNative(String port, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckTaxPayerNative(String devName, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckBankAccountNative(String dns1, long contextPointer);

    private native TPEditTextValidator.SanityCheckResult sanityCheckAllPhoneNumberNative(String name, long contextPointer);

    private native String shareGetAppDownloadUrlNative(long contextPointer);

    /**
     * Nine strings and the pointer, bound strictly by position. setAppClientInfo must supply its
     * values in this exact order.
     */
    private native int setAppClientInfoNative(String deviceName,
                                              String cloudUrl,
                                              String deviceID,
                                              String deviceManufacturer,
                                              String deviceModel,
                                              String osInfo,
                                              String uuid,
                                              String lcID,
                                              String localeInfo,
                                              long contextPointer);

    /**
     * The reserved string carries the mobile network type chosen in setCurrentNetworkType.
     */
    private native int setNetworkTypeNative(int networkType, String reserved, long contextPointer);

    public int setAppClientInfo() {
        // The UUID is kept in preferences under record_uuid, so later launches send the same
        // value. Only a missing or empty entry triggers a new lookup.
        String uuid = AppPreferences.getString(IpcApplication.instance, "record_uuid", "");

        if (TextUtils.isEmpty(uuid)) {
            // Whether READ_PHONE_STATE is held is passed to getDeviceUuid as a flag. Because the
            // result is then saved, the permission state at the first lookup decides the value
            // kept from then on.
            uuid = AppUtils.getDeviceUuid(IpcApplication.instance, PermissionUtil.hasPermissions(IpcApplication.instance, Manifest.permission.READ_PHONE_STATE));
            AppPreferences.putString(IpcApplication.instance, "record_uuid", uuid);
        }

        String deviceName = AppUtils.getDeviceName();
        String version = AppUtils.getSystemVersion();
        // The raw system version is normalised before it is sent; the unnormalised string is not
        // used further.
        String baseVersionName = IpcUtils.normalizeVersion(version);
        String deviceModel = AppUtils.getDeviceModel();
        // The app name string resource is the value placed in deviceManufacturer.
        String deviceManufacturer = IpcApplication.instance.getResources().getString(R.string.app_name);
        String osInfo = AppUtils.getOsInfo(IpcApplication.instance);
        String lcID = String.valueOf(AppUtils.getVersionCode(IpcApplication.instance));
        String mobileOperatorInfo = AppUtils.getMobileOperatorInfo(IpcApplication.instance);
        // Language and country joined by a dash: en and US give en-US. When the default locale has
        // no country, getCountry returns an empty string and the result ends in a bare dash, such
        // as en-.
        String localeInfo = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        long contextPointer = mNativeContextPointer;

        // Arguments are passed by position into the native parameter list. The native status is
        // returned to the caller; the constructor discards it.
        return setAppClientInfoNative(deviceName, baseVersionName, deviceModel, deviceManufacturer, osInfo, lcID, uuid, mobileOperatorInfo, localeInfo, contextPointer);
    }

    /**
     * Matching is a case-sensitive substring search in a fixed order, and the first match wins:
     * wifi gives 2, 2G gives 3, 3G gives 4, 4G gives 5, none gives 0, anything else 1. A name such
     * as 4G-wifi gives 2, and WIFI gives 1 because the check is lowercase. A null name throws
     * NullPointerException at the first contains call.
     */
    public static int getNetworkTypeByName(String networkName) {
        // 1 is the fallback for a name that matches nothing, for example 5G or an empty string.
        int type = 1;
        if (networkName.contains("wifi")) {
            type = 2;
        } else if (networkName.contains("2G")) {
            type = 3;
        } else if (networkName.contains("3G")) {
            type = 4;
        } else if (networkName.contains("4G")) {
            type = 5;
        } else if (networkName.contains("none")) {
            type = 0;
        }

        return type;
    }

    public int setCurrentNetworkType() {
        // The network name, fetched with false as the second argument, is reduced to a code by
        // getNetworkTypeByName.
        int networkType = getNetworkTypeByName(AppUtils.getNetworkTypeName(IpcApplication.instance, false));
        // The mobile type string is sent as the native reserved parameter, next to the numeric
        // code.
        String mobileType = AppUtils.getMobileNetworkType(IpcApplication.instance);
        // The native status is returned without checking.
        return setNetworkTypeNative(networkType, mobileType, mNativeContextPointer);
    }

    /******************************
     *  Event
     ******************************/
    public void postEvent(Object event) {
        // Posts any object unchanged; only subscribers whose event type matches receive it.
        mEventBus.post(event);
    }

    public void postAppEvent(int deviceID, int operationID, int param, long extraProcess, byte[] extraValue) {
        IPCAppEvent appEvent = new IPCAppEvent.AppEvent(deviceID, operationID, param, extraProcess, extraValue);
        // The event's toString output is logged before posting, so every app event appears in the
        // log whether sticky or not.
        Logger.d(TAG, "Android postAppEvent = " + appEvent.toString());
        // Only an event whose deviceID equals mCheckNewestAppVersionID is posted sticky. A
        // listener that registers later through registerStickyEventListener still receives that
        // event, while every other AppEvent reaches only listeners registered at posting time.
        if (deviceID == mCheckNewestAppVersionID) {
            mEventBus.postSticky(appEvent);
        } else {
            mEventBus.post(appEvent);
        }

    }

    public void postCommEvent(int deviceID, int operationID, int param, long extraProcess, byte[] extraValue) {
        // Builds a CommEvent from the same five values. It is always posted non-sticky, so
        // listeners must be registered beforehand.
        IPCAppEvent commEvent = new IPCAppEvent.CommEvent(deviceID, operationID, param, extraProcess, extraValue);
        Logger.d(TAG, "Android postCommEvent = " + commEvent.toString());
        mEventBus.post(commEvent);
    }

    public void postAppBroadcastEvent(int deviceID, int operationID, int param, long extraProcess, byte[] extraValue) {
        // Same five fields wrapped as an AppBroadcastEvent, logged, then posted non-sticky.
        IPCAppEvent appBroadcastEvent = new IPCAppEvent.AppBroadcastEvent(deviceID, operationID, param, extraProcess, extraValue);
        Logger.d(TAG, "Android postAppBroadcastEvent = " + appBroadcastEvent.toString());
        mEventBus.post(appBroadcastEvent);
    }

    public void postAlbumEvent(int deviceID, int operationID, int param, long extraProcess, byte[] extraValue) {
        // Same five fields wrapped as an AlbumEvent. Subscribers choose among these event kinds by
        // their parameter type.
        IPCAppEvent albumEvent = new IPCAppEvent.AlbumEvent(deviceID, operationID, param, extraProcess, extraValue);
        Logger.d(TAG, "Android postAlbumEvent = " + albumEvent.toString());
        mEventBus.post(albumEvent);
    }

}
