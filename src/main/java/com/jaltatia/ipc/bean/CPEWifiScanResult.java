package com.jaltatia.ipc.bean;

import com.jaltatia.foundation.bean.TPWifiScanResult;

/**
 * A Wi-Fi network as scanned by the device being onboarded; shown and sent back like any other
 * TPWifiScanResult.
 */
public class CPEWifiScanResult extends TPWifiScanResult {
    public CPEWifiScanResult(String ssid, String bssid, int rssi, int auth, int encryption) {
        super(ssid, bssid, rssi, auth, encryption);
    }
}
