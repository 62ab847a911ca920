/*
 * Hosts the device onboarding flow, showing one fragment at a time in a single container and
 * letting those fragments drive navigation through its public show methods. onCreate reads the
 * launch extras, sets up the title bar and then checks location permission. The auto-scan screen
 * appears only once both location permissions are held. Every show method except
 * showAutoScanFragment uses replace and pushes onto the back stack, so back returns to the
 * previous step, while auto-scan acts as the root. The activity also holds the state that its
 * fragments read or set: list type, offline reason, the from-setting flag and the selected Wi-Fi
 * network.
 */
package com.jaltatia.ipc.ui.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.common.ActionCallback;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.util.List;

public class OnBoardingActivity extends DeviceAddBaseActivity implements PermissionUtil.PermissionCallback {

    public static final String TAG = OnBoardingActivity.class.getSimpleName();

    /**
     * Each field holds the instance last created by its show method. Only
     * wifiSecurityChooseFragment is consulted in onBackPressed, where the other screens are looked
     * up by tag instead.
     */
    private OnboardingAutoScanFragment autoScanFragment;
    private OnBoardingAddDeviceFragment addDeviceFragment;
    private OnboardingResetDeviceFragment resetDeviceFragment;
    private OnboardingConnectWiredDeviceFragment connectWiredDeviceFragment;
    private OnBoardingReprepareDeviceFragment reprepareDeviceFragment;
    private OnboardingSoftapHelpFragment softapHelpFragment;
    private OnBoardingSelectWifiFragment selectWifiFragment;
    private OnBoardingWifiSecurityFragment wifiSecurityFragment;
    private OnBoardingWifiSecurityChooseFragment wifiSecurityChooseFragment;

    /**
     * Filled from the launch intent in readIntentExtras; see the defaults there.
     */
    private int listType;
    private int offlineReason;
    private boolean fromSetting;

    private boolean locationPermissionDenied = false;

    /**
     * Shared between onboarding fragments through the getter and setter; null until a fragment
     * sets it.
     */
    private TPWifiScanResult selectedWifi;

    @Override
    protected void onProceed() {
        super.onProceed();

        // Proceeding from the base class flow restarts at the auto-scan screen.
        showAutoScanFragment();
    }

    @Override
    protected void onQuit() {
        // The activity is finished before the base quit handling runs.
        finish();

        super.onQuit();
    }

    @Override
    public void onBackPressed() {
        // Looked up by tag rather than read from the fields, so these reflect what the fragment
        // manager currently holds. The local names shadow the fields.
        OnboardingAutoScanFragment autoScanFragment = (OnboardingAutoScanFragment) getFragmentManager().findFragmentByTag(OnboardingAutoScanFragment.TAG);
        OnBoardingAddDeviceFragment addDeviceFragment = (OnBoardingAddDeviceFragment) getFragmentManager().findFragmentByTag(OnBoardingAddDeviceFragment.TAG);
        OnBoardingWifiSecurityFragment wifiSecurityFragment = (OnBoardingWifiSecurityFragment) getFragmentManager().findFragmentByTag(OnBoardingWifiSecurityFragment.TAG);

        // Checks run in this order and the first visible match wins. The security chooser gets a
        // title focus request and then a normal back-stack pop.
        if(wifiSecurityChooseFragment != null && wifiSecurityChooseFragment.isVisible()) {
            wifiSecurityChooseFragment.requestTitleFocus();

            super.onBackPressed();
        } else if (autoScanFragment != null && autoScanFragment.isVisible()) {
            // Auto-scan is not on the back stack, so back from it closes the activity.
            finish();
        } else if (addDeviceFragment != null && addDeviceFragment.isVisible()) {
            // The add-device step shows exit tips instead of leaving.
            addDeviceFragment.showExitTips();
        } else if(wifiSecurityFragment != null && wifiSecurityFragment.isVisible()) {
            // The security page applies its choice itself instead of a plain pop.
            wifiSecurityFragment.applySecurityAndBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        readIntentExtras();

        initTitleBar();

        // Must follow initTitleBar and readIntentExtras, since the auto-scan fragment may be shown
        // right away when permission is already held.
        checkLocationPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void readIntentExtras() {
        // The launch helper without extras sets only list_type, so that path gets offlineReason 0
        // and fromSetting false. A missing list_type becomes 1.
        listType = getIntent().getIntExtra("list_type", 1);
        fromSetting = getIntent().getBooleanExtra("device_add_from_setting", false);
        offlineReason = getIntent().getIntExtra("offline_reason", 0);
    }

    public void initTitleBar() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_onbording_titlebar));
        getTitleBar().setDividerVisible(View.INVISIBLE);
    }

    public void showAutoScanFragment() {
        // Reuses an existing tagged instance if one is present. There is no addToBackStack, so
        // this screen replaces whatever is in the container and becomes the bottom of the flow.
        autoScanFragment = (OnboardingAutoScanFragment) getFragmentManager().findFragmentByTag(OnboardingAutoScanFragment.TAG);
        if (autoScanFragment == null) {
            autoScanFragment = OnboardingAutoScanFragment.newInstance();
        }

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, autoScanFragment, OnboardingAutoScanFragment.TAG)
                .commit();
    }

    public void checkLocationPermission() {
        if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showAutoScanFragment();
        } else {
            // If the tip was acknowledged before but permission is still missing, a deny-tip
            // dialog is shown instead of requesting again. The preference key differs from the one
            // used in the reset fragment.
            if (AppPreferences.getBoolean(this, "permission_tips_known_device_add_smart_config_location", false)) {
                showPermissionDialog(getString(R.string.permission_request_location_deny_tip));
            } else {
                showPermissionRequest(getString(R.string.permission_request_location_tip), new ActionCallback() {
                    @Override
                    public void onFinished() {
                        AppPreferences.putBoolean(OnBoardingActivity.this, "permission_tips_known_device_add_smart_config_location", true);
                        // The flag is stored before requesting, so the tip dialog appears at most
                        // once per stored preference.
                        PermissionUtil.requestPermissions(OnBoardingActivity.this, OnBoardingActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                    }
                });
            }
        }
    }

    public void showResetFragment() {
        resetDeviceFragment = OnboardingResetDeviceFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, resetDeviceFragment, OnboardingResetDeviceFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void showConnectWiredFragment() {
        connectWiredDeviceFragment = OnboardingConnectWiredDeviceFragment.newInstance();

        // Added without a tag, so findFragmentByTag cannot find this screen; back falls through to
        // the default pop.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, connectWiredDeviceFragment)
                .addToBackStack(null)
                .commit();
    }

    public void showReprepareFragment() {
        reprepareDeviceFragment = OnBoardingReprepareDeviceFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, reprepareDeviceFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * 显示SoftAP帮助页面
     */
    public void showSoftapHelpFragment() {
        softapHelpFragment = OnboardingSoftapHelpFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, softapHelpFragment, OnboardingSoftapHelpFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void showWifiSecurityChooseFragment() {
        wifiSecurityChooseFragment = OnBoardingWifiSecurityChooseFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, wifiSecurityChooseFragment, OnBoardingWifiSecurityChooseFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void showWifiSecurityFragment() {
        wifiSecurityFragment = OnBoardingWifiSecurityFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, wifiSecurityFragment, OnBoardingWifiSecurityFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void showSelectWifiFragment() {
        selectWifiFragment = OnBoardingSelectWifiFragment.newInstance();

        // commitAllowingStateLoss lets this run after the state is saved, at the cost of the
        // transaction being lost if the activity is restored.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, selectWifiFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onGranted(List<String> permissions) {
        // Re-checks both permissions. If either is still missing, the activity closes instead of
        // showing auto-scan.
        if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showAutoScanFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean never) {
        // Denial leaves the flow on its current screen behind a dialog pointing to settings.
        showPermissionDialog(getString(R.string.permission_go_setting_content_location));
    }

    public void showAddDeviceFragment(TPWifiScanResult scanResult) {
        // The scan result is handed to the new fragment at creation; selectedWifi is not changed
        // here.
        addDeviceFragment = OnBoardingAddDeviceFragment.newInstance(scanResult);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, addDeviceFragment, OnBoardingAddDeviceFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public static void launch(Activity activity, int listType) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra("list_type", listType);
        // All three launch helpers use request code 504, so the caller gets the same code
        // whichever entry was used.
        activity.startActivityForResult(intent, 504);
    }

    public static void launchWithOfflineReason(Activity activity, int listType, int offlineReason) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("offline_reason", offlineReason);

        activity.startActivityForResult(intent, 504);
    }

    public static void launchFromSetting(Activity activity, int listType, boolean fromSetting) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("device_add_from_setting", fromSetting);

        activity.startActivityForResult(intent, 504);
    }

    public boolean isFromSetting() {
        return fromSetting;
    }

    public int getListType() {
        return listType;
    }

    public TPWifiScanResult getSelectedWifi() {
        return selectedWifi;
    }

    public void setSelectedWifi(TPWifiScanResult selectedWifi) {
        this.selectedWifi = selectedWifi;
    }

    public void setLocationPermissionDenied(boolean locationPermissionDenied) {
        this.locationPermissionDenied = locationPermissionDenied;
    }

    public int getOfflineReason() {
        return offlineReason;
    }

    public void showWifiConnectionChange(int requestMode) {
        // A new fragment is built for each request mode and tagged so it can be looked up later.
        DeviceAddWifiConnectionChangeFragment connectionChangeFragment =
                DeviceAddWifiConnectionChangeFragment.newInstance(requestMode);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.device_add_onboarding_framelayout, connectionChangeFragment, DeviceAddWifiConnectionChangeFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

}
