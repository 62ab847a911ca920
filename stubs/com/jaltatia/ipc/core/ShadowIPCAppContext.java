// Stand-in for the native methods of IPCAppContext (the IPCAppContextJNI library): a Robolectric shadow that answers from StandInCloud.
package com.jaltatia.ipc.core;

import android.util.Log;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.bean.CPEWifiScanResult;
import com.jaltatia.ipc.bean.DeviceBeanForOnboarding;
import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.IPCAppVersionInfo;
import com.jaltatia.ipc.bean.ParamBean;
import com.jaltatia.ipc.bean.TaskInfo;
import com.jaltatia.ipc.bean.TerminalLoginLogBean;
import com.jaltatia.ipc.bean.UserBean;
import com.jaltatia.ipc.entity.DeviceBean;

import com.jaltatia.ipc.common.TPEditTextValidator.SanityCheckResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The app's context class is named, not linked, so that this stand-in builds on its own. */
@Implements(className = "com.jaltatia.ipc.core.IPCAppContext")
public class ShadowIPCAppContext {
    @RealObject
    Object realContext;
    private Method postAppEvent;

    /** Messages of the server test, each under its own code (0 ends the test: empty text). */
    private final Map<Integer, String> testMessages = new HashMap<>();
    private String clientName = "Android";
    /** Onboarding: the home the next device goes to, the device in hand and the Wi-Fi it was given. */
    String boundHomeId;
    StandInCloud.FoundDevice onboardDevice;
    String wifiSsid = "";
    String wifiPassword = "";
    boolean wifiSent;

    final StandInCloud cloud() {
        return StandInCloud.get();
    }

    final StandInCloud.EventSink sink() {
        return new StandInCloud.EventSink() {
            @Override
            public void post(int id, int param0, int param1, long lparam, byte[] buffer) {
                try {
                    if (postAppEvent == null) {
                        postAppEvent = realContext.getClass().getMethod("postAppEvent", int.class, int.class, int.class, long.class, byte[].class);
                    }
                    postAppEvent.invoke(realContext, id, param0, param1, lparam, buffer);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** A new request id answered by the cloud error code, or 0 once the caller's check passes. */
    final int failOrZero(int code) {
        int id = cloud().newRequest();
        cloud().fail(sink(), id, code);
        return id;
    }

    final int okRequest() {
        int id = cloud().newRequest();
        cloud().ok(sink(), id);
        return id;
    }

    static SanityCheckResult check(String field, int code) {
        return new SanityCheckResult(code, StandInCloud.checkMessage(field, code));
    }

    // ---- app ----
    @Implementation
    protected long appInitNative(String internalStorage, String defaultCacheDir, String defaultImageCacheDir,
                                 String defaultFileCacheDir, String appId, int appVersion, boolean isBetaVersion) {
        return 1L;
    }

    @Implementation
    protected String getErrorMessageNative(int errorCode, long contextPointer) {
        String test = testMessages.get(errorCode);
        if (test != null || errorCode == 0) {
            return test != null ? test : "";
        }
        return StandInCloud.message(errorCode);
    }

    @Implementation
    protected String getUsernameNative(long contextPointer) {
        StandInCloud cloud = cloud();
        return cloud.user != null ? cloud.user.username : "";
    }

    @Implementation
    protected boolean appIsLoginNative(long contextPointer) {
        return cloud().user != null;
    }

    @Implementation
    protected boolean appIsStartedNative(long contextPointer) {
        return cloud().started;
    }

    @Implementation
    protected int appReqStartNative(boolean isCloudMode, long contextPointer) {
        cloud().started = true;
        cloud().cloudMode = isCloudMode;
        return okRequest();
    }

    @Implementation
    protected void appReleaseNative(long contextPointer) {
    }

    /** Stopping the engine ends the session; the saved config stays. */
    @Implementation
    protected int appReqStopNative(long contextPointer) {
        cloud().started = false;
        cloud().user = null;
        return okRequest();
    }

    @Implementation
    protected int appReqChangeModeNative(boolean isCloudMode, long contextPointer) {
        cloud().cloudMode = isCloudMode;
        return okRequest();
    }

    /** Reports what this stand-in can test: itself, the session and the devices' reach. */
    @Implementation
    protected int appReqTestServerNative(long contextPointer) {
        StandInCloud cloud = cloud();
        int id = cloud.newRequest();
        List<String> lines = new ArrayList<>();
        lines.add("Cloud: in-process stand-in, reachable\n");
        lines.add("Session: " + (cloud.user != null ? "logged in as " + cloud.user.username : "not logged in") + "\n");
        int online = 0;
        int total = 0;
        if (cloud.user != null) {
            for (StandInCloud.Device device : cloud.user.devices.values()) {
                total++;
                online += device.online() ? 1 : 0;
            }
        }
        lines.add("Devices: " + online + " of " + total + " online\n");
        int code = 90000 + id * 10;
        for (String line : lines) {
            testMessages.put(++code, line);
            cloud.answer(sink(), id, 0, code, 0, line.getBytes());
        }
        cloud.answer(sink(), id, 0, 0, 0, new byte[0]);
        return id;
    }

    @Implementation
    protected int appConnectivityChangedNative(long contextPointer) {
        return 0;
    }

    /** Status 2: answered (lastEvent holds the answer), 1: still running, 0: unknown task. */
    @Implementation
    protected TaskInfo appGetTaskInfoNative(long contextPointer, int taskID) {
        StandInCloud cloud = cloud();
        int[] last = (int[]) cloud.lastEvents.get(taskID);
        if (last != null && !cloud.running.containsKey(taskID)) {
            return new TaskInfo(2, new IPCAppEvent.AppEvent(taskID, last[0], last[1], last[2], null));
        }
        return new TaskInfo(cloud.running.containsKey(taskID) ? 1 : 0, null);
    }

    @Implementation
    protected String appGetAgreementURLNative(long contextPointer) {
        return "file:///android_asset/agreement.html";
    }

    /** The stand-in has no support line. */
    @Implementation
    protected String appGetTechnicalAssistanceTelNative(long contextPointer) {
        return "";
    }

    @Implementation
    protected int appCancelHandlerTaskNative(int[] handleID, long contextPointer) {
        if (handleID != null) {
            for (int id : handleID) {
                cloud().running.remove(id);
            }
        }
        return 0;
    }

    @Implementation
    protected int appCancelTaskNative(int taskID, long contextPointer) {
        cloud().running.remove(taskID);
        return 0;
    }

    @Implementation
    protected long getAppContextPointerNative(long contextPointer) {
        return contextPointer;
    }

    @Implementation
    protected int setAppClientInfoNative(String deviceName, String cloudUrl, String deviceID, String deviceManufacturer,
                                         String deviceModel, String osInfo, String uuid, String lcID, String localeInfo,
                                         long contextPointer) {
        clientName = deviceName;
        return 0;
    }

    @Implementation
    protected int setNetworkTypeNative(int networkType, String reserved, long contextPointer) {
        return 0;
    }

    // ---- saved config ----
    @Implementation
    protected int AppConfigUpdateIsAuthenticationCompletedNative(boolean isCompleted, long timeStamp, long contextPointer) {
        return 0;
    }

    @Implementation
    protected int AppConfigUpdateDetectDiskRemindNative(boolean isRemind, long timeStamp, long contextPointer) {
        return 0;
    }

    @Implementation
    protected int AppConfigUpdateFishEyeIPCInstallStyleNative(int installStyle, long deviceId, long contextPointer) {
        return 0;
    }

    @Implementation
    protected boolean AppConfigGetDevUpgradeRemindNative(long outId, int outChannelId, String upgradeVersion, long contextPointer) {
        return true;
    }

    @Implementation
    protected boolean AppConfigGetAutoLoginNative(long contextPointer) {
        return cloud().autoLogin;
    }

    /** Most recent login first. */
    @Implementation
    protected List<UserBean> AppConfigGetCloudLoginHistoryNative(long contextPointer) {
        List<UserBean> history = new ArrayList<>();
        for (String[] entry : cloud().loginHistory) {
            history.add(new UserBean(entry[0], entry[1]));
        }
        return history;
    }

    @Implementation
    protected int AppConfigCleanPasswordAndTokenOfSpecifiedAccountNative(long contextPointer, String username) {
        for (String[] entry : cloud().loginHistory) {
            if (entry[0].equalsIgnoreCase(username)) {
                entry[1] = "";
            }
        }
        return 0;
    }

    @Implementation
    protected int AppConfigDeleteLoginHistoryNative(long contextPointer, String username) {
        Iterator<String[]> it = cloud().loginHistory.iterator();
        while (it.hasNext()) {
            if (it.next()[0].equalsIgnoreCase(username)) {
                it.remove();
            }
        }
        return 0;
    }

    /** [0] the version code the reminder was last set for, [1] 1 to remind, 0 not. */
    @Implementation
    protected int AppConfigUpdateAppVersionRemindNative(int serviceCode, boolean isRemind, long contextPointer) {
        cloud().appVersionRemind = new int[]{serviceCode, isRemind ? 1 : 0};
        return 0;
    }

    @Implementation
    protected int[] AppConfigGetAppVersionRemindNative(long contextPointer) {
        return cloud().appVersionRemind.clone();
    }

    @Implementation
    protected boolean AppConfigGetServiceRemindNative(String serviceID, long contextPointer) {
        Boolean remind = cloud().serviceRemind.get(serviceID);
        return remind == null || remind;
    }

    @Implementation
    protected int AppConfigUpdateFindPwdPhoneNumNative(String phoneNum, long contextPointer) {
        cloud().findPwdPhone = phoneNum == null ? "" : phoneNum;
        return 0;
    }

    @Implementation
    protected int AppConfigUpdateBiometricSettingNative(String userName, boolean bioOpen, long contextPointer) {
        cloud().biometric.put(userName, bioOpen);
        return 0;
    }

    @Implementation
    protected boolean AppConfigGetBiometricSettingNative(String userName, long contextPointer) {
        Boolean open = cloud().biometric.get(userName);
        return open != null && open;
    }

    @Implementation
    protected String AppConfigGetFindPwdPhoneNumNative(long contextPointer) {
        return cloud().findPwdPhone;
    }

    // ---- account ----
    @Implementation
    protected int cloudReqLoginNative(String userName, String password, long contextPointer) {
        StandInCloud cloud = cloud();
        StandInCloud.Account account = cloud.account(userName);
        int id = cloud.newRequest();
        if (account == null) {
            cloud.fail(sink(), id, StandInCloud.ERR_ACCOUNT_NOT_EXIST);
        } else if (!account.password.equals(password)) {
            cloud.fail(sink(), id, StandInCloud.ERR_WRONG_PASSWORD);
        } else {
            logIn(account);
            cloud.answer(sink(), id, 100, 0, 0, new byte[0]);
            cloud.ok(sink(), id);
        }
        return id;
    }

    /** Starts the session, turns auto-login on and puts the account first in the history. */
    void logIn(StandInCloud.Account account) {
        StandInCloud cloud = cloud();
        cloud.user = account;
        cloud.autoLogin = true;
        AppConfigDeleteLoginHistoryNative(0, account.username);
        cloud.loginHistory.add(0, new String[]{account.username, account.password});
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        account.terminalLogs.add(0, new String[]{clientName, time});
    }

    /** The account stays in the history without its password. */
    @Implementation
    protected int cloudReqLogoutNative(long contextPointer) {
        StandInCloud cloud = cloud();
        if (cloud.user != null) {
            AppConfigCleanPasswordAndTokenOfSpecifiedAccountNative(contextPointer, cloud.user.username);
        }
        cloud.user = null;
        cloud.autoLogin = false;
        return okRequest();
    }

    /** param1: 0 not registered, 1 registered with an email address, 2 with a phone number. */
    @Implementation
    protected int cloudReqGetAccountStatusNative(String userName, long contextPointer) {
        StandInCloud cloud = cloud();
        int id = cloud.newRequest();
        int status = cloud.account(userName) == null ? 0 : StandInCloud.checkUserName(userName.trim()) == 2 ? 2 : 1;
        cloud.answer(sink(), id, 0, status, 0, new byte[0]);
        return id;
    }

    /** The code goes nowhere but the log (tag StandInCloud). */
    @Implementation
    protected int cloudReqSendRegisterVerifyCodeNative(String userName, long contextPointer) {
        StandInCloud cloud = cloud();
        if (cloud.account(userName) != null) {
            return failOrZero(StandInCloud.ERR_ACCOUNT_EXISTS);
        }
        return sendCode(userName);
    }

    private int sendCode(String userName) {
        StandInCloud cloud = cloud();
        String code = String.format(Locale.US, "%06d", cloud.random.nextInt(1000000));
        cloud.verifyCodes.put(userName.trim().toLowerCase(Locale.ROOT), code);
        Log.i(StandInCloud.TAG, "verification code for " + userName + ": " + code);
        int id = cloud.newRequest();
        cloud.ok(sink(), id, "{\"error_code\":0}");
        return id;
    }

    private boolean codeMatches(String userName, String code) {
        String sent = cloud().verifyCodes.get(userName.trim().toLowerCase(Locale.ROOT));
        return sent != null && sent.equals(code);
    }

    @Implementation
    protected int cloudReqCheckRegisterVerifyCodeNative(String userName, String code, long contextPointer) {
        return codeMatches(userName, code) ? okRequest() : failOrZero(StandInCloud.ERR_WRONG_VERIFY_CODE);
    }

    @Implementation
    protected int cloudReqSendResetPasswordVerifyCodeNative(String userName, long contextPointer) {
        if (cloud().account(userName) == null) {
            return failOrZero(StandInCloud.ERR_ACCOUNT_NOT_EXIST);
        }
        return sendCode(userName);
    }

    /** The reset token handed back (buffer) is the code itself. */
    @Implementation
    protected int cloudReqCheckResetPasswordVerifyCodeNative(String userName, String code, long contextPointer) {
        if (!codeMatches(userName, code)) {
            return failOrZero(StandInCloud.ERR_WRONG_VERIFY_CODE);
        }
        int id = cloud().newRequest();
        cloud().ok(sink(), id, code);
        return id;
    }

    @Implementation
    protected int cloudReqResetPasswordNative(String userName, String password, String resetToken, long contextPointer) {
        StandInCloud.Account account = cloud().account(userName);
        if (account == null) {
            return failOrZero(StandInCloud.ERR_ACCOUNT_NOT_EXIST);
        }
        if (!codeMatches(userName, resetToken)) {
            return failOrZero(StandInCloud.ERR_WRONG_VERIFY_CODE);
        }
        account.password = password;
        cloud().verifyCodes.remove(userName.trim().toLowerCase(Locale.ROOT));
        return okRequest();
    }

    /** Registers with the code that was sent, then logs in (101 logging in, 100 loading lists, 0 done). */
    @Implementation
    protected int cloudReqRegisterNative(String userName, String password, String registerToken, long contextPointer) {
        StandInCloud cloud = cloud();
        if (cloud.account(userName) != null) {
            return failOrZero(StandInCloud.ERR_ACCOUNT_EXISTS);
        }
        if (!codeMatches(userName, registerToken)) {
            return failOrZero(StandInCloud.ERR_WRONG_VERIFY_CODE);
        }
        StandInCloud.Account account = new StandInCloud.Account();
        account.username = userName.trim();
        account.password = password;
        cloud.accounts.put(account.username.toLowerCase(Locale.ROOT), account);
        cloud.verifyCodes.remove(account.username.toLowerCase(Locale.ROOT));
        logIn(account);
        int id = cloud.newRequest();
        cloud.answer(sink(), id, 101, 0, 0, new byte[0]);
        cloud.answer(sink(), id, 100, 0, 0, new byte[0]);
        cloud.ok(sink(), id, "{\"error_code\":0}");
        return id;
    }

    /** The screens send (account, old password, new password) in these three places. */
    @Implementation
    protected int cloudReqModifyPasswordNative(String oldPassord, String newPassord, String requestID, long contextPointer) {
        StandInCloud cloud = cloud();
        StandInCloud.Account account = cloud.user;
        if (account == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        if (!account.password.equals(newPassord)) {
            return failOrZero(StandInCloud.ERR_WRONG_PASSWORD);
        }
        account.password = requestID;
        for (String[] entry : cloud.loginHistory) {
            if (entry[0].equalsIgnoreCase(account.username)) {
                entry[1] = requestID;
            }
        }
        return okRequest();
    }

    @Implementation
    protected int cloudReqGetTerminalLoginLogsNative(long contextPointer) {
        return cloud().user == null ? failOrZero(StandInCloud.ERR_NOT_LOGGED_IN) : okRequest();
    }

    @Implementation
    protected List<TerminalLoginLogBean> cloudGetTerminalLoginLogsNative(long contextPointer) {
        List<TerminalLoginLogBean> logs = new ArrayList<>();
        if (cloud().user != null) {
            for (String[] log : cloud().user.terminalLogs) {
                logs.add(new TerminalLoginLogBean(log[0], log[1]));
            }
        }
        return logs;
    }

    /** Kept in the model's feedback list; sent nowhere. */
    @Implementation
    protected int cloudReqUploadFeedbackNative(String briefType, String briefDesc, String phoneType, String os,
                                               String phoneNumber, String account, long contextPointer) {
        cloud().feedback.add(briefType + " | " + briefDesc + " | " + phoneType + " | " + os + " | " + phoneNumber + " | " + account);
        return okRequest();
    }

    /** The newest version is the data file's "newestApp" when newer than the app, else the app's own. */
    @Implementation
    protected int cloudReqCheckNewestAppVersionNative(String productId, int appVersion, long contextPointer) {
        StandInCloud cloud = cloud();
        StandInCloud.AppVersion newest = cloud.newestApp;
        if (newest == null || newest.versionCode <= appVersion) {
            newest = new StandInCloud.AppVersion();
            newest.versionCode = appVersion;
            newest.versionName = String.valueOf(appVersion);
            newest.log = "";
            newest.url = "";
        }
        cloud.checkedApp = newest;
        return okRequest();
    }

    @Implementation
    protected IPCAppVersionInfo cloudGetNewestAppVersionInfoNative(long contextPointer) {
        StandInCloud.AppVersion app = cloud().checkedApp;
        return app == null ? null : new IPCAppVersionInfo(app.level, app.size, app.versionName, app.versionCode, app.log, app.url);
    }

    @Implementation
    protected String shareGetAppDownloadUrlNative(long contextPointer) {
        StandInCloud.AppVersion app = cloud().newestApp;
        return app != null && app.url != null ? app.url : "";
    }

    // ---- onboarding and adding devices ----
    /** The device in reach that a QR code (or device ID) stands for, or null. */
    private StandInCloud.FoundDevice byCode(String code) {
        StandInCloud.FoundDevice found = code == null ? null : cloud().reachableByQrCode(code.trim());
        if (found == null && code != null) {
            for (StandInCloud.FoundDevice candidate : cloud().reachable) {
                if (candidate.mac.equalsIgnoreCase(code.trim())) {
                    found = candidate;
                }
            }
        }
        return found;
    }

    /** 1 for the QR code of a device in reach, 2 for a bare device ID (its MAC), 0 otherwise. */
    @Implementation
    protected int onboardCheckQRCodeNative(long contextPointer, String qrCode) {
        if (qrCode != null && cloud().reachableByQrCode(qrCode.trim()) != null) {
            return 1;
        }
        return byCode(qrCode) != null ? 2 : 0;
    }

    @Implementation
    protected int onboardSetQRCodeNative(String qrCode, int isShowQrCode, long contextPointer) {
        onboardDevice = byCode(qrCode);
        return onboardDevice != null ? 0 : StandInCloud.ERR_QRCODE_INVALID;
    }

    @Implementation
    protected int onboardGetDeviceTypeByQRCodeNative(long contextPointer) {
        return onboardDevice != null ? onboardDevice.type : -1;
    }

    /** 1 for switches with an indicator LED, 0 for the others. */
    @Implementation
    protected int onboardGetLedTypeByQRCodeNative(long contextPointer) {
        return onboardDevice == null ? -1 : onboardDevice.type == 12 || onboardDevice.type == 16 ? 1 : 0;
    }

    /** 1 smart config, 2 the device's own access point (gateways), 101 Zigbee through a gateway. */
    @Implementation
    protected int onboardGetOnboardingTypeByQRCodeNative(long contextPointer) {
        if (onboardDevice == null) {
            return -1;
        }
        return ShadowSHAppContext.isZigbee(onboardDevice.type) ? 101 : onboardDevice.type == 15 ? 2 : 1;
    }

    @Implementation
    protected int onboardGetSpeakerTypeByQRCodeNative(long contextPointer) {
        return onboardDevice == null ? -1 : 0;
    }

    @Implementation
    protected int onboardInitNative(String gatewayIP, int port, int deviceType, long contextPointer) {
        return 0;
    }

    /** The device waiting to be set up: the one from the QR code, else the first one in reach that nobody added. */
    private StandInCloud.FoundDevice pairing() {
        if (onboardDevice != null) {
            return onboardDevice;
        }
        for (StandInCloud.FoundDevice found : cloud().reachable) {
            if (!ShadowSHAppContext.isZigbee(found.type) && found.online && !cloud().added(found)) {
                return found;
            }
        }
        return null;
    }

    /**
     * Hands the Wi-Fi to the device waiting; -120 when no device answers, -2 (timed out) when the
     * device cannot get onto that network with that password. A device that got on is kept
     * connected, and the logged-in account keeps the network's password.
     */
    @Implementation
    protected int onboardReqSmartConfigNative(String wifiline, String password, String netIpAddress, int authType, int byteOrder, long contextPointer) {
        StandInCloud cloud = cloud();
        int id = cloud.newRequest();
        StandInCloud.FoundDevice found = pairing();
        if (found == null || !found.online) {
            cloud.answer(sink(), id, -120, 0, 0, new byte[0]);
        } else if (!cloud.joins(wifiline, password)) {
            onboardDevice = found;
            cloud.answer(sink(), id, -2, 0, 0, new byte[0]);
        } else {
            onboardDevice = found;
            wifiSsid = wifiline;
            wifiPassword = password;
            found.connected = true;
            if (cloud.user != null) {
                cloud.user.wifiPasswords.put(wifiline, password);
            }
            cloud.ok(sink(), id, found.mac);
        }
        return id;
    }

    /** What the device waiting to be set up sees around it: the Wi-Fi networks in the data file. */
    @Implementation
    protected int onboardReqScanWifiNative(long contextPointer) {
        return pairing() == null ? failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST) : okRequest();
    }

    /** Level 4 each; open (auth 0) without a password, else WPA2-PSK (auth 4, AES 3). */
    @Implementation
    protected ArrayList<CPEWifiScanResult> onboardGetScanedWifiListNative(long contextPointer) {
        ArrayList<CPEWifiScanResult> list = new ArrayList<>();
        for (StandInCloud.Network network : cloud().networks) {
            boolean open = network.password == null || network.password.isEmpty();
            int hash = network.ssid.hashCode();
            String bssid = String.format(Locale.ROOT, "02:00:%02x:%02x:%02x:%02x", hash >>> 24, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
            list.add(new CPEWifiScanResult(network.ssid, bssid, 4, open ? 0 : 4, open ? 0 : 3));
        }
        return list;
    }

    @Implementation
    protected int onboardReqSendWifiInfoNative(Object cpeWifiSacanResult, long contextPointer) {
        StandInCloud.FoundDevice found = pairing();
        if (found == null) {
            return failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST);
        }
        onboardDevice = found;
        wifiSent = true;
        if (cpeWifiSacanResult instanceof TPWifiScanResult) {
            wifiSsid = String.valueOf(((TPWifiScanResult) cpeWifiSacanResult).getSsid());
            wifiPassword = ((TPWifiScanResult) cpeWifiSacanResult).getPassword();
        }
        if (found.online && cloud().joins(wifiSsid, wifiPassword)) {
            found.connected = true;
        }
        return okRequest();
    }

    /** Over the device's own access point: the device answers with its QR code. */
    @Implementation
    protected int onboardReqGetQRCodeNative(long contextPointer) {
        StandInCloud.FoundDevice found = pairing();
        if (found == null) {
            return failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST);
        }
        onboardDevice = found;
        return okRequest();
    }

    @Implementation
    protected ParamBean onboardGetQRCodeNative(long contextPointer) {
        return onboardDevice == null ? null : new ParamBean(onboardDevice.type, onboardDevice.qrCode());
    }

    @Implementation
    protected int onboardReqLoginNative(String userName, String stokSN, boolean bound, long contextPointer) {
        return pairing() == null ? failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST) : okRequest();
    }

    @Implementation
    protected int onboardReqQueryConnectStatusNative(long contextPointer) {
        return okRequest();
    }

    /**
     * How the device is getting onto the Wi-Fi it was sent: 0 on it, -2 wrong password for a
     * network in reach, 1 still trying (no such network, or the device is off).
     */
    @Implementation
    protected int onboardGetConnectStatusNative(long contextPointer) {
        if (!wifiSent || onboardDevice == null || !onboardDevice.online) {
            return 1;
        }
        if (!cloud().joins(wifiSsid, wifiPassword)) {
            return cloud().network(wifiSsid) != null ? -2 : 1;
        }
        onboardDevice.connected = true;
        return 0;
    }

    @Implementation
    protected DeviceBeanForOnboarding onboardGetDeviceBeanForOnboardingNative(long contextPointer) {
        StandInCloud.FoundDevice found = pairing();
        return found == null ? null : new DeviceBeanForOnboarding(found.mac, found.type == 15);
    }

    @Implementation
    protected int onboardReqGetDeviceStatusNative(String IpAddress, int devType, long contextPointer) {
        return pairing() == null ? failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST) : okRequest();
    }

    /**
     * [0] 1 when the waiting device is on the network (set up, or added before), [1] 1 when this
     * account has it, -1 when another one has, [2] its type.
     */
    @Implementation
    protected int[] onboardOnGetDeviceStatusNative(long contextPointer) {
        StandInCloud.FoundDevice found = pairing();
        if (found == null) {
            return new int[]{0, 0, -1};
        }
        boolean addedHere = added(found);
        boolean addedElsewhere = !addedHere && cloud().added(found);
        return new int[]{found.online && (found.connected || addedHere || addedElsewhere) ? 1 : 0,
                addedHere ? 1 : addedElsewhere ? -1 : 0, found.type};
    }

    private boolean added(StandInCloud.FoundDevice found) {
        return cloud().user != null && cloud().user.devices.containsKey(StandInCloud.uuidOf(found));
    }

    @Implementation
    protected int cloudReqGetDeviceStatusByQRCodeNative(String qrCode, int barCodeType, long contextPointer) {
        StandInCloud.FoundDevice found = byCode(qrCode);
        if (found == null) {
            StandInCloud.Device device = cloud().device(qrCode);
            found = device == null ? null : device.found;
        }
        if (found == null) {
            return failOrZero(StandInCloud.ERR_QRCODE_INVALID);
        }
        onboardDevice = found;
        int id = cloud().newRequest();
        cloud().answer(sink(), id, 0, 0, id, found.mac.getBytes());
        return id;
    }

    @Implementation
    protected int[] cloudOnGetDeviceStatusByBarCodeNative(int requestID, long contextPointer) {
        return onboardOnGetDeviceStatusNative(contextPointer);
    }

    @Implementation
    protected String cloudGetWifiSsidNative(long contextPointer) {
        return wifiSsid;
    }

    @Implementation
    protected String cloudGetWifiPasswordNative(long contextPointer) {
        return wifiPassword;
    }

    /**
     * The Wi-Fi settings the account keeps for a network, asked for by its BSSID and SSID (either
     * argument may name it); answered with the error when none are kept.
     */
    @Implementation
    protected int cloudReqGetWifiSettingsNative(long contextPointer, String ssid, String password) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        String network = cloud.user.wifiPasswords.containsKey(password) ? password : ssid;
        if (!cloud.user.wifiPasswords.containsKey(network)) {
            return failOrZero(StandInCloud.ERR_WIFI_SETTINGS_NOT_EXIST);
        }
        wifiSsid = network;
        wifiPassword = cloud.user.wifiPasswords.get(network);
        return okRequest();
    }

    /** The QR code of one of the account's devices (buffer). */
    @Implementation
    protected int cloudReqGetQrcodeByDeviceIDNative(long contextPointer, String deviceID) {
        StandInCloud.Device device = cloud().device(deviceID);
        if (device == null) {
            return failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST);
        }
        int id = cloud().newRequest();
        cloud().ok(sink(), id, device.found.qrCode());
        return id;
    }

    /**
     * Adds a device to the logged-in account, into the bound home: uuid in the buffer. -9 when
     * this account has it already, -7 when the account is full, the cloud error
     * ERR_DEVICE_NOT_EXIST (not this account's to add) when another one has it.
     */
    int addFound(StandInCloud.FoundDevice found, String homeId) {
        StandInCloud cloud = cloud();
        if (cloud.user == null) {
            return failOrZero(StandInCloud.ERR_NOT_LOGGED_IN);
        }
        if (found == null) {
            return failOrZero(StandInCloud.ERR_DEVICE_NOT_EXIST);
        }
        int id = cloud.newRequest();
        if (added(found)) {
            cloud.answer(sink(), id, -9, 0, 0, StandInCloud.uuidOf(found).getBytes());
        } else if (cloud.added(found)) {
            cloud.fail(sink(), id, StandInCloud.ERR_DEVICE_NOT_EXIST);
        } else if (cloud.user.deviceLimit > 0 && cloud.user.devices.size() >= cloud.user.deviceLimit) {
            cloud.answer(sink(), id, -7, 0, 0, new byte[0]);
        } else if (!found.online) {
            cloud.fail(sink(), id, StandInCloud.ERR_DEVICE_OFFLINE);
        } else {
            StandInCloud.Device device = cloud.addDevice(found, homeId);
            cloud.answer(sink(), id, 0, 0, StandInCloud.idOf(found), device.uuid.getBytes());
        }
        return id;
    }

    /** A device in reach seen on the local network, by MAC (a link-local address of its own). */
    @Implementation
    protected DeviceBeanFromOnvif devGetScannedDeviceByMacNative(long contextPointer, String mac) {
        StandInCloud.FoundDevice found = mac == null ? null : cloud().reachableByMac(mac);
        if (found == null || !found.online) {
            return null;
        }
        long id = StandInCloud.idOf(found);
        String ip = "169.254." + ((id >> 8) & 0xff) + "." + Math.max(1, id & 0xff);
        return new DeviceBeanFromOnvif(ip, found.mac, id, found.type, 5683);
    }

    /** The added device with that number, as the account holds it. */
    @Implementation
    protected DeviceBean devGetDeviceBeanByIdNative(long contextPointer, long devId, int channel) {
        if (cloud().user != null) {
            for (StandInCloud.Device device : cloud().user.devices.values()) {
                if (StandInCloud.idOf(device.found) == devId) {
                    return new DeviceBean(device.uuid);
                }
            }
        }
        return null;
    }

    /**
     * Times the link to the (in-process) cloud: a partial answer (delay negated, bytes so far in
     * lparam), then, once the check's time is up (the caller's value, in seconds), the result
     * (delay in ms, bytes a second in lparam).
     */
    @Implementation
    protected int cloudReqCheckWifiStrengthNative(int devId, long contextPointer) {
        StandInCloud cloud = cloud();
        int id = cloud.newRequest();
        long start = System.nanoTime();
        byte[] from = new byte[1 << 20];
        byte[] to = new byte[from.length];
        long bytes = 0;
        while (System.nanoTime() - start < 20_000_000L) {
            System.arraycopy(from, 0, to, 0, from.length);
            bytes += from.length;
        }
        long nanos = Math.max(1, System.nanoTime() - start);
        int delay = (int) Math.max(1, nanos / 1_000_000L);
        cloud.answer(sink(), id, 0, -delay, bytes, new byte[0]);
        cloud.answerAfter(devId * 1000L, sink(), id, 0, delay, bytes * 1_000_000_000L / nanos, new byte[0]);
        return id;
    }

    @Implementation
    protected int cloudCancelCheckWifiStrengthNative(int taskId, long contextPointer) {
        cloud().running.remove(taskId);
        return 0;
    }

    @Implementation
    protected int devReqAddDeviceByNewQRCodeNative(long contextPointer, int scanType, String qrCode, String connectType,
                                                   boolean needExtraDecode, int timeZone, int timeJust) {
        StandInCloud.FoundDevice found = byCode(qrCode);
        found = found != null ? found : pairing();
        return found != null && !found.acceptsPassword(connectType) ? wrongDevicePassword(found) : addFound(found, boundHomeId);
    }

    @Implementation
    protected int devReqAddDeviceByQRCodeNative(long contextPointer, String qrCode, String username, String userNickName, int timeZone) {
        StandInCloud.FoundDevice found = byCode(qrCode);
        found = found != null ? found : pairing();
        return found != null && !found.acceptsPassword(userNickName) ? wrongDevicePassword(found) : addFound(found, boundHomeId);
    }

    /**
     * The device's own admin password was missing or wrong: the cloud error ERR_DEVICE_PASSWORD,
     * with the attempts left (one digit) in the buffer.
     */
    private int wrongDevicePassword(StandInCloud.FoundDevice found) {
        found.wrongPasswords++;
        int left = Math.max(0, StandInCloud.PASSWORD_ATTEMPTS - found.wrongPasswords);
        int id = cloud().newRequest();
        cloud().answer(sink(), id, StandInCloud.RESULT_CLOUD_ERROR, StandInCloud.ERR_DEVICE_PASSWORD,
                StandInCloud.ERR_DEVICE_PASSWORD, String.valueOf(left).getBytes());
        return id;
    }

    @Implementation
    protected int devReqAddNewDeviceNative(long contextPointer, String account, int region, String username, String password,
                                           long flag, int devId, int timeZone, int channel) {
        return addFound(pairing(), boundHomeId);
    }

    // ---- checks of what the user types ----
    @Implementation
    protected SanityCheckResult cloudSanityCheckNative(String deviceID, String userName, String code, long contextPointer) {
        return cloudCheck(deviceID, userName, code);
    }

    @Implementation
    protected SanityCheckResult cloudSanityCheckWithGroupNative(String deviceID, String userName, String code, String groupName, long contextPointer) {
        return cloudCheck(deviceID, userName, groupName);
    }

    /** The screens send (value, field, [group,] action). */
    private static SanityCheckResult cloudCheck(String value, String field, String action) {
        if ("cloudUserName".equals(field)) {
            return check("account", StandInCloud.checkUserName(value));
        }
        boolean strength = !"login".equals(action) && !"oldCloudPassword".equals(field);
        return check("password", StandInCloud.checkPassword(value, strength));
    }

    /** The screens send (value, field, section, module). */
    @Implementation
    protected SanityCheckResult devSanityCheckNative(String p2pSN, String devName, String devPwd, String wifiName, long contextPointer) {
        String value = p2pSN == null ? "" : p2pSN;
        if ("ssid".equals(devName)) {
            return check("network name", value.isEmpty() ? -1 : value.getBytes().length > 32 ? -2 : 0);
        }
        if ("key".equals(devName)) {
            return check("Wi-Fi password", wifiPassword(value));
        }
        if ("password".equals(devName)) {
            return check("password", value.isEmpty() ? -1 : value.length() > 32 ? -2 : value.matches("[\\x21-\\x7e]+") ? 0 : -4);
        }
        return check("name", StandInCloud.checkName(value));
    }

    /** Empty for an open network, else 8 to 63 characters or 64 hex digits. */
    static int wifiPassword(String value) {
        if (value.isEmpty() || value.matches("[0-9A-Fa-f]{64}")) {
            return 0;
        }
        if (!value.matches("[\\x20-\\x7e]+")) {
            return -4;
        }
        return value.length() > 63 ? -2 : value.length() < 8 ? -3 : 0;
    }

    @Implementation
    protected SanityCheckResult onboardWifiPwdSanityCheckNative(String pwd, int authType, long contextPointer) {
        String value = pwd == null ? "" : pwd;
        return check("Wi-Fi password", authType == 0 ? 0 : value.isEmpty() ? -1 : wifiPassword(value));
    }

    @Implementation
    protected SanityCheckResult onboardSSIDSanityCheckNative(String ssid, long contextPointer) {
        String value = ssid == null ? "" : ssid;
        return check("network name", value.isEmpty() ? -1 : value.getBytes().length > 32 ? -2 : 0);
    }

    @Implementation
    protected SanityCheckResult sanityCheckPhoneNumberNative(String phoneNum, long contextPointer) {
        return check("phone number", phoneNum == null || phoneNum.isEmpty() ? -1 : phoneNum.matches("\\+?[0-9]{6,15}") ? 0 : -5);
    }

    @Implementation
    protected SanityCheckResult sanityCheckAllPhoneNumberNative(String name, long contextPointer) {
        return sanityCheckPhoneNumberNative(name, contextPointer);
    }

    @Implementation
    protected SanityCheckResult sanityCheckIPNative(String ip, long contextPointer) {
        return check("IP address", ip == null || ip.isEmpty() ? -1 : ipv4(ip) != null ? 0 : -5);
    }

    @Implementation
    protected SanityCheckResult sanityCheckNetMaskNative(String netMask, long contextPointer) {
        if (netMask == null || netMask.isEmpty()) {
            return check("subnet mask", -1);
        }
        Long mask = ipv4(netMask);
        boolean contiguous = mask != null && mask != 0 && ((~mask & 0xffffffffL) & ((~mask & 0xffffffffL) + 1)) == 0;
        return check("subnet mask", contiguous ? 0 : -5);
    }

    private static Long ipv4(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return null;
            }
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    @Implementation
    protected SanityCheckResult sanityCheckPortNative(String port, long contextPointer) {
        if (port == null || port.isEmpty()) {
            return check("port", -1);
        }
        boolean valid = port.matches("[0-9]{1,5}") && Integer.parseInt(port) >= 1 && Integer.parseInt(port) <= 65535;
        return check("port", valid ? 0 : -5);
    }

    @Implementation
    protected SanityCheckResult sanityCheckTaxPayerNative(String devName, long contextPointer) {
        return check("taxpayer number", devName == null || devName.isEmpty() ? -1 : devName.matches("[0-9A-Za-z]{15,20}") ? 0 : -5);
    }

    @Implementation
    protected SanityCheckResult sanityCheckBankAccountNative(String dns1, long contextPointer) {
        return check("bank account", dns1 == null || dns1.isEmpty() ? -1 : dns1.matches("[0-9]{8,30}") ? 0 : -5);
    }
}
