package common.foundation.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The security of the Wi-Fi the phone is on, in the app's auth codes: 0 open, 4 secured (as the
 * manual network choice sets them).
 */
public class NetworkUtils {

    public static final int AUTH_OPEN = 0;
    public static final int AUTH_SECURED = 4;

    private static NetworkUtils instance;

    private final WifiManager wifiManager;

    private NetworkUtils(Application application) {
        wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized NetworkUtils getInstance(Application application) {
        if (instance == null) {
            instance = new NetworkUtils(application);
        }
        return instance;
    }

    /**
     * Found in the last scan's entry for the connected access point; open when there is none.
     */
    public int getSecurityType() {
        WifiInfo info = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        if (info == null || info.getBSSID() == null || results == null) {
            return AUTH_OPEN;
        }
        for (ScanResult result : results) {
            if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                return authOf(result.capabilities);
            }
        }
        return AUTH_OPEN;
    }

    public int getConnectionInfo() {
        return getSecurityType();
    }

    /**
     * The auth code of a scan result's capabilities, such as "[WPA2-PSK-CCMP][ESS]".
     */
    public static int authOf(String capabilities) {
        if (capabilities == null) {
            return AUTH_OPEN;
        }
        for (String mark : new String[]{"WEP", "WPA", "PSK", "SAE", "EAP"}) {
            if (capabilities.contains(mark)) {
                return AUTH_SECURED;
            }
        }
        return AUTH_OPEN;
    }

    /**
     * WifiInfo gives the SSID in double quotes when it is valid UTF-8; this drops them.
     */
    public static String unquoteSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
