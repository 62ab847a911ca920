/*
 * Carries Wi-Fi credentials from the launch intent and hands them through getters to two fragments
 * shown in one frame. The config fragment is committed first and the tip fragment replaces it on
 * the back stack. Back while the config fragment is visible closes the activity; back from the tip
 * fragment goes through the default handling, which pops to config. The activity is started for
 * result with request code 505, and the list type defaults to 1.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddGenerateWiFiQRCodeActivity extends DeviceAddBaseActivity {

    public static final String TAG = DeviceAddGenerateWiFiQRCodeActivity.class.getSimpleName();
    private String wifiSsid;
    private String wifiPassword;
    private String wifiBssid;
    private int wifiAuth;
    private int listType;

    private void readIntent() {
        listType = getIntent().getIntExtra("list_type", 1);
        wifiSsid = getIntent().getStringExtra("wifi_ssid");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        wifiBssid = getIntent().getStringExtra("wifi_bssid");
        // wifiAuth defaults to 0 and the string extras are null when absent.
        wifiAuth = getIntent().getIntExtra("wifi_auth", 0);
    }

    private void initViews() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_wifi_qrcode_config_titlebar));
        getTitleBar().setDividerVisible(View.INVISIBLE);
        // Runs only when the frame is empty, on a fresh start, so after recreation the restored
        // fragments are not stacked a second time.
        if (getFragmentManager().findFragmentById(R.id.device_add_wifi_qrcode_config_framelayout) == null) {
            // Config is committed without a back stack entry and tip is pushed over it, so a
            // single pop returns to config.
            showConfigFragment();
            showTipFragment();
        }

    }

    public static void launch(
            Activity activity, int listType, String wifiSsid,
            String wifiPassword, String wifiBssid, int wifiAuth) {
        Intent intent = new Intent(activity, DeviceAddGenerateWiFiQRCodeActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("wifi_ssid", wifiSsid);
        intent.putExtra("wifi_password", wifiPassword);
        intent.putExtra("wifi_bssid", wifiBssid);
        intent.putExtra("wifi_auth", wifiAuth);
        activity.startActivityForResult(
                intent,
                505);
    }

    public int getListType() {
        return listType;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void showConfigFragment() {
        DeviceAddWiFiQRCodeConfigFragment configFragment =
                (DeviceAddWiFiQRCodeConfigFragment) getFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeConfigFragment.TAG);
        if (configFragment == null) {
            configFragment = DeviceAddWiFiQRCodeConfigFragment.newInstance();
        }
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.device_add_wifi_qrcode_config_framelayout,
                        configFragment,
                        DeviceAddWiFiQRCodeConfigFragment.TAG)
                .commit();
    }

    public void showTipFragment() {
        DeviceAddWiFiQRCodeTipFragment tipFragment =
                (DeviceAddWiFiQRCodeTipFragment) getFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeTipFragment.TAG);
        if (tipFragment == null) {
            tipFragment = DeviceAddWiFiQRCodeTipFragment.newInstance();
        }
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.device_add_wifi_qrcode_config_framelayout,
                        tipFragment,
                        DeviceAddWiFiQRCodeTipFragment.TAG)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onBackPressed() {
        // When the tip fragment is on top, the config fragment is replaced and not visible, so the
        // else branch pops back to it.
        DeviceAddWiFiQRCodeConfigFragment configFragment =
                (DeviceAddWiFiQRCodeConfigFragment) getFragmentManager().findFragmentByTag(DeviceAddWiFiQRCodeConfigFragment.TAG);
        // leave the activity while the config fragment is showing
        if (configFragment != null && configFragment.isVisible()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_generate_wifi_qrcode);
        readIntent();
        initViews();
    }

    public int getWifiAuth() {
        return wifiAuth;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }
}
