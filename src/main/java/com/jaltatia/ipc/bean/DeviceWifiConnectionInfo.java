package com.jaltatia.ipc.bean;

/**
 * Wi-Fi connection of a device channel, as the native context reports it. Nothing reads its
 * fields yet.
 */
public class DeviceWifiConnectionInfo {
}
