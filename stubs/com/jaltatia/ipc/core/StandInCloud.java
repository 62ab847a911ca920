// Stand-in for the state behind the native app library (IPCAppContextJNI): the cloud's accounts, homes, rooms, devices, linkages and timers, the devices within reach, and the app's saved config, all in memory.
package com.jaltatia.ipc.core;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltatia.ipc.util.ShadowDataRecordUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One model a process (a new one for each new Application, so each test starts clean). The
 * request natives change it and answer through {@link #answer}; the getters read it.
 * The devices within reach and the cloud's accounts come from a data file: the system property
 * "stubs.devices" names it, else stubs/devices.json under the working folder is read.
 */
public class StandInCloud {
    static final String TAG = "StandInCloud";
    public static final String DEVICES_PROPERTY = "stubs.devices";

    /** Result codes the screens check; param0 is RESULT_CLOUD_ERROR and lparam/param1 the code. */
    static final int RESULT_CLOUD_ERROR = -10;
    static final int ERR_TIMEOUT = -20002;
    static final int ERR_DEVICE_NOT_EXIST = -20506;
    static final int ERR_DEVICE_OFFLINE = -20571;
    static final int ERR_ACCOUNT_NOT_EXIST = -20600;
    static final int ERR_WRONG_PASSWORD = -20601;
    static final int ERR_ACCOUNT_EXISTS = -20602;
    static final int ERR_WRONG_VERIFY_CODE = -20603;
    static final int ERR_NOT_LOGGED_IN = -20604;
    static final int ERR_WIFI_SETTINGS_NOT_EXIST = -20605;
    static final int ERR_QRCODE_INVALID = -20606;
    static final int ERR_NAME_INVALID = -20607;
    static final int ERR_TIMER_NOT_EXIST = -40205;
    static final int ERR_TIMER_LIST_FULL = -40207;
    static final int ERR_DEVICE_PASSWORD = -40401;
    /** Wrong device passwords before the attempts left reach 0. */
    static final int PASSWORD_ATTEMPTS = 5;
    static final int ERR_ROOM_NOT_EXIST = -83003;
    static final int ERR_HOME_NOT_EXIST = -83004;
    static final int ERR_DEVICE_GONE = -83017;
    static final int ERR_LINKAGE_NOT_EXIST = -83019;
    static final int ERR_HOME_NOT_EMPTY = -83020;
    static final int ERR_NAME_EXISTS = -83046;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(-1, "Operation failed.");
        MESSAGES.put(-2, "Network error. Please try again.");
        MESSAGES.put(-15, "No network address.");
        MESSAGES.put(ERR_TIMEOUT, "The operation timed out.");
        MESSAGES.put(ERR_DEVICE_NOT_EXIST, "The device does not exist.");
        MESSAGES.put(ERR_DEVICE_OFFLINE, "The device is offline.");
        MESSAGES.put(ERR_ACCOUNT_NOT_EXIST, "The account does not exist.");
        MESSAGES.put(ERR_WRONG_PASSWORD, "The account or password is incorrect.");
        MESSAGES.put(ERR_ACCOUNT_EXISTS, "The account is already registered.");
        MESSAGES.put(ERR_WRONG_VERIFY_CODE, "The verification code is incorrect.");
        MESSAGES.put(ERR_NOT_LOGGED_IN, "Please log in first.");
        MESSAGES.put(ERR_WIFI_SETTINGS_NOT_EXIST, "No Wi-Fi settings are kept for this network.");
        MESSAGES.put(ERR_QRCODE_INVALID, "The QR code is not valid.");
        MESSAGES.put(ERR_NAME_INVALID, "The name is not valid.");
        MESSAGES.put(ERR_TIMER_NOT_EXIST, "The timer does not exist.");
        MESSAGES.put(ERR_TIMER_LIST_FULL, "The timer list is full.");
        MESSAGES.put(ERR_DEVICE_PASSWORD, "The password is incorrect.");
        MESSAGES.put(ERR_ROOM_NOT_EXIST, "The room does not exist.");
        MESSAGES.put(ERR_HOME_NOT_EXIST, "The home does not exist.");
        MESSAGES.put(ERR_DEVICE_GONE, "The device does not exist.");
        MESSAGES.put(ERR_LINKAGE_NOT_EXIST, "The scene does not exist.");
        MESSAGES.put(ERR_HOME_NOT_EMPTY, "The home still has devices.");
        MESSAGES.put(ERR_NAME_EXISTS, "The name already exists. Please use another name.");
    }

    private static StandInCloud sInstance;
    private static Object sOwner;

    public static synchronized StandInCloud get() {
        Object owner = ActivityThread.currentApplication();
        if (sInstance == null || sOwner != owner) {
            sInstance = new StandInCloud();
            sOwner = owner;
        }
        return sInstance;
    }

    /** Where the answers go: the context that made the request. */
    interface EventSink {
        void post(int id, int param0, int param1, long lparam, byte[] buffer);
    }

    // ---- the data file ----
    static class DataFile {
        List<AccountEntry> accounts = new ArrayList<>();
        List<FoundDevice> devices = new ArrayList<>();
        List<Network> networks = new ArrayList<>();
        AppVersion newestApp;
    }

    static class AccountEntry {
        String username;
        String password;
        /** How many devices the account may hold; 0 for no limit. */
        int deviceLimit;
    }

    /** A Wi-Fi network within reach of the devices, which they can join with its password. */
    static class Network {
        String ssid;
        String password;
    }

    /** A device within reach of the phone, not yet added to any account. */
    static class FoundDevice {
        int type;
        String mac;
        String name;
        int switches;
        boolean online = true;
        /** What the appliance on a plug draws while switched on. */
        int watts;
        String qrCode;
        String firmware = "1.0.0";
        String newFirmware;
        /** A body sensor's readings so far: [time in ms, value] each (moves: 1, light: lux). */
        long[][] moveLog;
        long[][] lightLog;
        /** The device's own admin password, asked for when it is added; none: not asked. */
        String password;
        /** On the home network: set up (or cabled, as gateways are), not only powered. */
        transient boolean connected;
        transient int wrongPasswords;

        boolean acceptsPassword(String given) {
            return password == null || password.equals(given);
        }

        String qrCode() {
            return qrCode != null ? qrCode : "SH:" + type + ":" + mac;
        }
    }

    static class AppVersion {
        int versionCode;
        String versionName;
        int level;
        String log;
        String url;
        int size;
    }

    // ---- the cloud ----
    static class Account {
        String username;
        String password;
        int deviceLimit;
        /** The Wi-Fi passwords a device was set up with, by SSID, as the cloud keeps them for the next one. */
        final Map<String, String> wifiPasswords = new HashMap<>();
        final List<Home> homes = new ArrayList<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<Long, Linkage> linkages = new LinkedHashMap<>();
        final List<String[]> terminalLogs = new ArrayList<>();
        String currentHomeId;
    }

    static class Home {
        String id;
        String name;
        final List<Room> rooms = new ArrayList<>();
        final List<String> categoryOrder = new ArrayList<>();
    }

    static class Room {
        String id;
        String name;
        int iconType;
    }

    static class Device {
        FoundDevice found;
        String uuid;
        String deviceId;
        String name;
        String homeId;
        String roomId = "-1";
        int[] switchStatus;
        int[] switchIcons;
        String[] switchNames;
        boolean[] wirelessEnable;
        String[] buttonNames;
        int[] buttonIcons;
        boolean led = true;
        String firmware;
        boolean upgrading;
        String applianceName = "";
        int sensitivity = 2;
        final List<Object> timers = new ArrayList<>();
        final List<long[]> moveLog = new ArrayList<>();
        final List<long[]> lightLog = new ArrayList<>();
        Object priceInfo;
        /** Switched-on time in seconds, per day of month, for the power readings. */
        final Map<Integer, Long> onSeconds = new HashMap<>();
        long onSince;

        boolean online() {
            return found.online;
        }
    }

    static class Linkage {
        long id;
        String homeId;
        Object bean;
        boolean enabled = true;
        long lastRun;
    }

    // ---- the phone: saved config and session ----
    boolean autoLogin;
    final List<String[]> loginHistory = new ArrayList<>();
    final Map<String, Boolean> biometric = new HashMap<>();
    final Map<String, Boolean> serviceRemind = new HashMap<>();
    final Map<Integer, Boolean> userGuide = new HashMap<>();
    String findPwdPhone = "";
    int[] appVersionRemind = {0, 1};
    boolean started;
    boolean cloudMode;
    Account user;
    final Map<String, String> verifyCodes = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    public final ShadowDataRecordUtils.Recorder recorder = new ShadowDataRecordUtils.Recorder();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<FoundDevice> reachable = new ArrayList<>();
    final List<Network> networks = new ArrayList<>();
    AppVersion newestApp;
    AppVersion checkedApp;

    /** Last answer of each request, for appGetTaskInfo. */
    final Map<Integer, Object> lastEvents = new HashMap<>();
    final Map<Integer, Boolean> running = new HashMap<>();
    private final Map<Integer, Integer> pending = new HashMap<>();
    private int nextRequestId = 1;
    private long nextId = 1000;
    final Random random = new Random();
    /** Native linkage objects (LinkageJNI pointers) and the linkage each holds. */
    public final Map<Long, Object> linkageSlots = new ConcurrentHashMap<>();
    private long nextSlot = 1;

    StandInCloud() {
        DataFile data = readDataFile();
        for (AccountEntry entry : data.accounts) {
            Account account = new Account();
            account.username = entry.username;
            account.password = entry.password;
            account.deviceLimit = entry.deviceLimit;
            accounts.put(entry.username.toLowerCase(Locale.ROOT), account);
        }
        reachable.addAll(data.devices);
        for (FoundDevice found : reachable) {
            found.connected = found.online && found.type == 15;
        }
        networks.addAll(data.networks);
        newestApp = data.newestApp;
    }

    private static DataFile readDataFile() {
        String path = System.getProperty(DEVICES_PROPERTY);
        File file = new File(path != null ? path : "stubs/devices.json");
        if (!file.isFile()) {
            Log.w(TAG, "no device file at " + file.getAbsolutePath());
            return new DataFile();
        }
        try (Reader reader = new FileReader(file)) {
            DataFile data = new Gson().fromJson(reader, DataFile.class);
            return data != null ? data : new DataFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    // ---- requests and answers ----
    int newRequest() {
        int id = nextRequestId++;
        running.put(id, true);
        return id;
    }

    public synchronized long newLinkageSlot() {
        long slot = nextSlot++;
        linkageSlots.put(slot, new Object());
        return slot;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /**
     * Posts an answer of a request later on the main thread, as the native side does. A request
     * runs until its last queued answer is out (or it is cancelled: its answers are dropped).
     */
    void answer(final EventSink sink, final int id, final int param0, final int param1, final long lparam, final byte[] buffer) {
        answerAfter(0, sink, id, param0, param1, lparam, buffer);
    }

    /** An answer that comes after the given time, for a request that takes that long. */
    void answerAfter(long millis, final EventSink sink, final int id, final int param0, final int param1, final long lparam, final byte[] buffer) {
        pending.merge(id, 1, Integer::sum);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int left = pending.merge(id, -1, Integer::sum);
                if (left == 0) {
                    pending.remove(id);
                }
                if (!running.containsKey(id)) {
                    return;
                }
                if (left == 0 && param0 <= 0) {
                    running.remove(id);
                }
                lastEvents.put(id, new int[]{param0, param1, (int) lparam});
                sink.post(id, param0, param1, lparam, buffer);
            }
        }, millis);
    }

    void ok(EventSink sink, int id) {
        answer(sink, id, 0, 0, 0, new byte[0]);
    }

    void ok(EventSink sink, int id, String payload) {
        answer(sink, id, 0, 0, 0, payload.getBytes());
    }

    void fail(EventSink sink, int id, int code) {
        answer(sink, id, RESULT_CLOUD_ERROR, code, code, String.valueOf(code).getBytes());
    }

    static String message(int code) {
        String text = MESSAGES.get(code);
        return text != null ? text : "Operation failed (" + code + ").";
    }

    // ---- lookups ----
    Account account(String username) {
        return username == null ? null : accounts.get(username.trim().toLowerCase(Locale.ROOT));
    }

    Home home(String id) {
        if (user != null && id != null) {
            for (Home home : user.homes) {
                if (home.id.equals(id)) {
                    return home;
                }
            }
        }
        return null;
    }

    Room room(Home home, String id) {
        for (Room room : home.rooms) {
            if (room.id.equals(id)) {
                return room;
            }
        }
        return null;
    }

    Device device(String uuid) {
        return user == null || uuid == null ? null : user.devices.get(uuid);
    }

    /** The device loses its power or its network, or gets them back; it stays on the account. */
    public void setOnline(String uuid, boolean online) {
        device(uuid).found.online = online;
    }

    FoundDevice reachableByQrCode(String qrCode) {
        for (FoundDevice found : reachable) {
            if (found.qrCode().equals(qrCode)) {
                return found;
            }
        }
        return null;
    }

    FoundDevice reachableByMac(String mac) {
        for (FoundDevice found : reachable) {
            if (found.mac.equalsIgnoreCase(mac)) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether a device given this SSID and password gets onto that network: with no networks in
     * the data file, any; else a listed one with its password (an open one with none).
     */
    boolean joins(String ssid, String password) {
        if (networks.isEmpty()) {
            return true;
        }
        Network network = network(ssid);
        return network != null && (network.password == null ? "" : network.password).equals(password == null ? "" : password);
    }

    Network network(String ssid) {
        for (Network network : networks) {
            if (network.ssid.equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    boolean added(FoundDevice found) {
        for (Account account : accounts.values()) {
            for (Device device : account.devices.values()) {
                if (device.found == found) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds a device within reach to the logged-in user's home. */
    Device addDevice(FoundDevice found, String homeId) {
        Device device = new Device();
        device.found = found;
        device.uuid = uuidOf(found);
        device.deviceId = "dev-" + found.mac.replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
        device.name = found.name;
        device.firmware = found.firmware;
        Home home = home(homeId);
        if (home == null) {
            home = user.homes.isEmpty() ? addHome("My Home") : user.homes.get(0);
        }
        device.homeId = home.id;
        int n = found.switches;
        device.switchStatus = new int[n];
        device.switchIcons = new int[n];
        device.switchNames = new String[n];
        device.wirelessEnable = new boolean[n];
        device.buttonNames = new String[n];
        device.buttonIcons = new int[n];
        for (int i = 0; i < n; i++) {
            device.switchNames[i] = "Switch " + (i + 1);
            device.buttonNames[i] = "Button " + (i + 1);
            device.wirelessEnable[i] = true;
        }
        if (found.moveLog != null) {
            device.moveLog.addAll(Arrays.asList(found.moveLog));
        }
        if (found.lightLog != null) {
            device.lightLog.addAll(Arrays.asList(found.lightLog));
        }
        user.devices.put(device.uuid, device);
        String category = category(found.type);
        if (!home.categoryOrder.contains(category)) {
            home.categoryOrder.add(category);
        }
        return device;
    }

    /** The device's number (its MAC read as hex), used where the app asks for a device by id. */
    static long idOf(FoundDevice found) {
        return Long.parseLong(found.mac.replace(":", "").replace("-", ""), 16);
    }

    static String uuidOf(FoundDevice found) {
        return "uuid-" + found.mac.replace(":", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    Home addHome(String name) {
        Home home = new Home();
        home.id = newId();
        home.name = name;
        user.homes.add(home);
        if (user.currentHomeId == null) {
            user.currentHomeId = home.id;
        }
        return home;
    }

    static String category(int type) {
        switch (type) {
            case 11:
                return "SMARTHOME.LIGHTCONTROL";
            case 12:
                return "SMARTHOME.PANELSWITCH";
            case 13:
            case 14:
                return "SMARTHOME.SENSOR";
            case 15:
                return "SMARTHOME.GATEWAY";
            default:
                return "SMARTHOME.ADAPTOR";
        }
    }

    boolean homeNameTaken(String name, String exceptId) {
        for (Home home : user.homes) {
            if (home.name.equals(name) && !home.id.equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    /** Makes an app bean by its class name. */
    public static Object newBean(String className, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object bean, String name, Object value) {
        try {
            bean.getClass().getField(name).set(bean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sanity checks of what the user types ----
    static final int LEVEL_WEAK = 3;
    static final int LEVEL_MEDIUM = 4;
    static final int LEVEL_STRONG = 5;

    /** Account names: 1 for an email address, 2 for a phone number, negative when invalid. */
    static int checkUserName(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        if (value.length() > 64) {
            return -2;
        }
        if (value.contains(" ")) {
            return -4;
        }
        if (value.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            return 1;
        }
        if (value.matches("\\+?[0-9]{6,15}")) {
            return 2;
        }
        return -5;
    }

    /**
     * Passwords: -2 too long and -4 a character that is not allowed (both refused as typed),
     * -3 too short; otherwise the strength 3..5 by the kinds of characters used (login only
     * checks the form and answers 0).
     */
    static int checkPassword(String value, boolean strength) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        if (value.length() > 32) {
            return -2;
        }
        if (!value.matches("[\\x21-\\x7e]+")) {
            return -4;
        }
        if (value.length() < 6) {
            return -3;
        }
        if (!strength) {
            return 0;
        }
        int kinds = 0;
        kinds += value.matches(".*[a-z].*") ? 1 : 0;
        kinds += value.matches(".*[A-Z].*") ? 1 : 0;
        kinds += value.matches(".*[0-9].*") ? 1 : 0;
        kinds += value.matches(".*[^A-Za-z0-9].*") ? 1 : 0;
        return kinds <= 1 ? LEVEL_WEAK : kinds == 2 ? LEVEL_MEDIUM : LEVEL_STRONG;
    }

    /** Names of homes, rooms, scenes and devices: 1 to 32 characters, not only spaces. */
    static int checkName(String value) {
        if (value == null || value.trim().isEmpty()) {
            return -1;
        }
        if (value.length() > 32) {
            return -2;
        }
        return 0;
    }

    static String checkMessage(String field, int code) {
        switch (code) {
            case -1:
                return "Please enter the " + field + ".";
            case -2:
                return "The " + field + " is too long.";
            case -3:
                return "The " + field + " is too short.";
            case -4:
                return "The " + field + " contains a character that is not allowed.";
            case -5:
                return "Please enter a valid email address or phone number.";
            default:
                return code < 0 ? "The " + field + " is not valid." : "";
        }
    }
}
