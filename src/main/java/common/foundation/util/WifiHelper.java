/*
 * Scans for Wi-Fi and joins networks, turning system broadcasts and network callbacks into
 * WifiEvents for listeners. The single instance registers one receiver on the application context.
 * startScan and connect each record one pending task (scanId, connectId; -1 means none) under ids
 * from the shared counter lastId. finishScan and finishConnect consume the pending task, clear it
 * and post the event through the main-thread handler, so a late second result for the same task is
 * dropped. A join ends on the matching network broadcast, a wrong-password supplicant error, a
 * local-network callback, or the 30 s timeout, whichever comes first.
 */
package common.foundation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jaltatia.foundation.bean.TPWifiScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and joins one, reporting each task's end to the registered listeners
 * on the main thread as a WifiEvent:
 * type 0 a scan (data: the accepted TPWifiScanResult list), type 1 a join (0 joined, -3 wrong
 * password, -1 failed or timed out), type 2 the phone's Wi-Fi going up (0) or down (1), with
 * request id 0.
 */
public class WifiHelper {

    /**
     * Values of WifiEvent.type.
     */
    public static final int EVENT_SCAN = 0;
    public static final int EVENT_CONNECT = 1;
    public static final int EVENT_STATE = 2;

    /**
     * Values of WifiEvent.errorCode and resultCode for join events; a scan event always carries
     * RESULT_OK.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_WRONG_PASSWORD = -3;

    /**
     * 30 000 ms after the join request, a still-pending join ends with RESULT_FAILED.
     */
    private static final long CONNECT_TIMEOUT_MS = 30 * 1000;

    public static class WifiEvent {
        public int type;
        /** The id startScan or connect returned; taskId and requestId are the same number. */
        public int taskId;
        public int requestId;
        /** The result; errorCode and resultCode are the same number. */
        public int errorCode;
        public int resultCode;
        public Object data;

        WifiEvent(int type, int id, int result, Object data) {
            this.type = type;
            this.taskId = id;
            this.requestId = id;
            this.errorCode = result;
            this.resultCode = result;
            this.data = data;
        }

        @Override
        public String toString() {
            return "WifiEvent{type=" + type + ", id=" + taskId + ", result=" + errorCode + "}";
        }
    }

    /**
     * Called on the main thread, because post dispatches through the main-looper handler.
     */
    public interface WifiEventListener {
        void onEventMainThread(WifiEvent event);
    }

    /**
     * Keeps the networks whose SSID starts with the given prefix.
     */
    public static class ScanFilter {
        private final String ssidPrefix;

        public ScanFilter(String ssidPrefix) {
            this.ssidPrefix = ssidPrefix;
        }

        /**
         * A result with a null SSID is always rejected; with a null prefix every other result
         * passes. For example, prefix "ABC_" keeps "ABC_1" and drops "XYZ".
         */
        public boolean accept(TPWifiScanResult result) {
            return result.getSsid() != null && (ssidPrefix == null || result.getSsid().startsWith(ssidPrefix));
        }
    }

    private static WifiHelper instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * The receiver also runs on the main thread, so completions and posted events are all handled
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WifiEventListener> listeners = new ArrayList<>();

    /**
     * Scans and joins share this counter, so their ids never coincide; the first id handed out is
     * 1.
     */
    private int lastId;
    private int scanId = -1;
    private ScanFilter scanFilter;
    private WifiEventListener scanListener;
    /**
     * -1 when no join is pending; finishConnect returns early then, so only the first of success,
     * failure or timeout is reported.
     */
    private int connectId = -1;
    /**
     * The target SSID, compared against the current SSID when a connected broadcast arrives.
     */
    private String connectSsid;
    /**
     * Non-null only while a local-only network request from requestAp is held.
     */
    private ConnectivityManager.NetworkCallback apCallback;
    /**
     * Null until the first network broadcast, so that broadcast always posts a state event; after
     * that one is posted only when up or down changes.
     */
    private Boolean wifiUp;

    /**
     * Held as a single instance so removeCallbacks can cancel the pending timeout.
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            finishConnect(RESULT_FAILED);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Consumed only while a scan is pending; otherwise finishScan returns at once.
                finishScan();
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    // Ends whichever join is pending with -3, without checking which network
                    // raised the error.
                    finishConnect(RESULT_WRONG_PASSWORD);
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean up = info != null && info.isConnected();
                // Only a connected broadcast whose current SSID equals the target ends the join;
                // landing on another network leaves it pending until the timeout.
                if (up && connectSsid != null && isConnected(connectSsid)) {
                    finishConnect(RESULT_OK);
                }
                // The null check comes first because comparing a null Boolean with a boolean would
                // throw on unboxing.
                if (wifiUp == null || wifiUp != up) {
                    wifiUp = up;
                    post(new WifiEvent(EVENT_STATE, 0, up ? 0 : 1, null), null);
                }
            }
        }
    };

    private WifiHelper(Context context) {
        // The application context keeps the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.context.registerReceiver(receiver, filter);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public void registerListener(WifiEventListener listener) {
        // Duplicates are ignored, so each listener gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(WifiEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param listener also told of this scan's end, besides the registered listeners; may be null
     * @return the scan's id, or -1 when Wi-Fi cannot scan now (no event follows)
     */
    @SuppressWarnings("deprecation")
    public int startScan(ScanFilter filter, WifiEventListener listener) {
        // On failure nothing changes, and any earlier pending scan stays in place.
        if (!wifiManager.isWifiEnabled() || !wifiManager.startScan()) {
            return -1;
        }
        // A new scan replaces the pending one's id, filter and listener; the replaced scan never
        // gets an event of its own.
        scanId = ++lastId;
        scanFilter = filter;
        scanListener = listener;
        return scanId;
    }

    private void finishScan() {
        if (scanId < 0) {
            return;
        }
        ArrayList<TPWifiScanResult> results = new ArrayList<>();
        // Dedupes by SSID before filtering, so several access points sharing one SSID yield a
        // single entry, the first one in the system's list.
        List<String> seen = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                int auth = NetworkUtils.authOf(scanResult.capabilities);
                // Signal level is put on the 0..4 scale; the last argument is 0 for open networks
                // and 3 otherwise.
                TPWifiScanResult result = new TPWifiScanResult(scanResult.SSID, scanResult.BSSID,
                        WifiManager.calculateSignalLevel(scanResult.level, 5), auth,
                        auth == NetworkUtils.AUTH_OPEN ? 0 : 3);
                if (!seen.contains(scanResult.SSID) && (scanFilter == null || scanFilter.accept(result))) {
                    seen.add(scanResult.SSID);
                    results.add(result);
                }
            }
        }
        WifiEvent event = new WifiEvent(EVENT_SCAN, scanId, RESULT_OK, results);
        WifiEventListener listener = scanListener;
        // Pending state is cleared before posting, so a listener may start a new scan from its
        // callback.
        scanId = -1;
        scanFilter = null;
        scanListener = null;
        post(event, listener);
    }

    public int connectWifi(TPWifiScanResult wifi, boolean localOnly) {
        return connect(wifi, localOnly);
    }

    /**
     * Joins the network. localOnly is for a device's own access point, which has no internet: the
     * phone is kept on it (other saved networks are disabled, or from Android 10 on it is asked
     * for as a local network that this app uses). Joining with localOnly false gives such a hold
     * up, so the phone can return to the given network.
     *
     * @return the request id that the type 1 event carries
     */
    @SuppressWarnings("deprecation")
    public int connect(TPWifiScanResult wifi, boolean localOnly) {
        // A new join supersedes any pending one: its timeout is cancelled and its id overwritten,
        // so the earlier join never gets an event.
        handler.removeCallbacks(connectTimeout);
        connectId = ++lastId;
        connectSsid = wifi.getSsid();
        final int id = connectId;
        if (!localOnly) {
            // A normal join first drops any held local network and its process binding, so the
            // phone can leave it.
            releaseAp();
        }
        // From Android 10 on, a normal join asks the system for nothing: it succeeds at once if
        // the phone is already there, otherwise only when a broadcast shows the phone on that SSID
        // before the timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (localOnly) {
                requestAp(wifi, id);
            } else if (isConnected(connectSsid)) {
                finishConnect(RESULT_OK);
                // The success event is posted, so the caller has the id before the event arrives.
                return id;
            }
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID and passphrase wrapped in double quotes.
            config.SSID = "\"" + wifi.getSsid() + "\"";
            config.hiddenSSID = wifi.isHidden();
            if (wifi.getAuth() == NetworkUtils.AUTH_OPEN) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + wifi.getPassword() + "\"";
            }
            int netId = wifiManager.addNetwork(config);
            // The second argument disables the other saved networks only for a local-only join.
            if (netId < 0 || !wifiManager.enableNetwork(netId, localOnly)) {
                // The failure is posted instead of finished inline, so the caller gets the id
                // first; the id check drops it if another join has replaced this one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectId == id) {
                            finishConnect(RESULT_FAILED);
                        }
                    }
                });
                return id;
            }
            wifiManager.reconnect();
        }
        // Every path that leaves the join pending arms the timeout.
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        return id;
    }

    private void requestAp(TPWifiScanResult wifi, final int id) {
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(wifi.getSsid());
        if (wifi.getAuth() != NetworkUtils.AUTH_OPEN) {
            specifier.setWpa2Passphrase(wifi.getPassword());
        }
        // The internet capability is removed so the request can match an access point that offers
        // no internet.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        // Dropping the previous request first keeps at most one held local network.
        releaseAp();
        apCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding routes the whole process's traffic through the access point; the result
                // is reported on the main thread via the handler.
                connectivityManager.bindProcessToNetwork(network);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignored if a later join has replaced this one or the join has already
                        // ended.
                        if (connectId == id) {
                            finishConnect(RESULT_OK);
                        }
                    }
                });
            }

            @Override
            public void onUnavailable() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectId == id) {
                            finishConnect(RESULT_FAILED);
                        }
                    }
                });
            }
        };
        connectivityManager.requestNetwork(request, apCallback);
    }

    private void releaseAp() {
        if (apCallback != null) {
            // Unbinding before unregistering returns the process to the default network while the
            // request is dropped.
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(apCallback);
            apCallback = null;
        }
    }

    private void finishConnect(int result) {
        if (connectId < 0) {
            return;
        }
        handler.removeCallbacks(connectTimeout);
        // Only a failure drops the local-network hold; a successful local-only join keeps the
        // phone bound to it.
        if (result != RESULT_OK) {
            releaseAp();
        }
        WifiEvent event = new WifiEvent(EVENT_CONNECT, connectId, result, null);
        connectId = -1;
        connectSsid = null;
        post(event, null);
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without quotes, or null.
     */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Reports an SSID only once the supplicant reaches COMPLETED, so a half-finished
        // association counts as not connected.
        if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return null;
        }
        return NetworkUtils.unquoteSsid(info.getSSID());
    }

    public boolean isConnected(String ssid) {
        // A null SSID is never connected; otherwise it is compared against the unquoted current
        // SSID.
        return ssid != null && ssid.equals(getCurrentSsid());
    }

    public boolean isConnectedTo(String ssid) {
        return isConnected(ssid);
    }

    private void post(final WifiEvent event, final WifiEventListener extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating over a copy lets a listener unregister itself during dispatch.
                for (WifiEventListener listener : new ArrayList<>(listeners)) {
                    listener.onEventMainThread(event);
                }
                // The extra listener is skipped when it is also registered, so it is not called
                // twice.
                if (extra != null && !listeners.contains(extra)) {
                    extra.onEventMainThread(event);
                }
            }
        });
    }
}
