/*
 * Hosts the Wi-Fi quality check flow by swapping begin, checking, success and failure fragments in
 * one frame layout. onCreate reads whether 5 GHz is supported, sets up the title bar and shows the
 * begin fragment. The begin and failure fragments call startChecking, which moves on to the
 * checking fragment only when checkWifiState passes. The success and failure screens are set
 * through showSuccessFragment and showFailureFragment. Back, whether from the system or the
 * title-bar icon, finishes the whole activity.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.common.util.AppUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddWifiCheckActivity extends DeviceAddBaseActivity {
    public static final String TAG = DeviceAddWifiCheckActivity.class.getSimpleName();

    /**
     * Defaults to false when the extra is missing, so any 5 GHz connection then triggers the
     * switch-Wi-Fi dialog.
     */
    private boolean support5g;

    public static final String EXTRA_WIFI_CHECK_SSID = "wifi_check_ssid";
    public static final String EXTRA_WIFI_CHECK_SPEED = "wifi_check_speed";
    public static final String EXTRA_WIFI_CHECK_DELAY = "wifi_check_delay";
    public static final String EXTRA_SUPPORT_5G = "support_5g";
    /**
     * The key under which the failure fragment stores its reason, which is one of the REASON_
     * constants below.
     */
    public static final String EXTRA_WIFI_CHECK_FAILURE_REASON = "wifi_check_failure_reason";

    //network quality detect failed because of unkonwn reason
    public static final int REASON_UNKNOWN = 0;
    //network quality detect failed because of wifi SSID changed
    public static final int REASON_WIFI_CHANGED = 1;

    public static final int CHECK_TIMEOUT_SECONDS = 30;

    private void readSupport5g() {
        support5g = getIntent().getBooleanExtra(EXTRA_SUPPORT_5G, false);
    }

    private void setupTitleBar() {
        TitleBar titleBar = findViewById(R.id.device_wifi_check_titlebar);
        setTitleBar(titleBar);
        // Hides the title bar divider; a left back icon is then added with this activity as its
        // listener.
        getTitleBar().setDividerVisible(View.INVISIBLE);
        initTitleBar(getTitleBar());
        getTitleBar().setLeftImage(R.drawable.selector_titlebar_back_light, this);
        getTitleBar().setRightImage(0, this);
    }

    public void showSuccessFragment(int delay, float speed) {
        DeviceAddWifiCheckSuccessFragment fragment = DeviceAddWifiCheckSuccessFragment.newInstance(delay, speed);
        // commitAllowingStateLoss lets these replacements run even after the activity state has
        // been saved, without throwing IllegalStateException. The cost is that the change may be
        // lost if the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.device_wifi_check_framelayout, fragment,
                DeviceAddWifiCheckSuccessFragment.TAG).commitAllowingStateLoss();
    }

    public void showFailureFragment(int failureReason) {
        DeviceAddWifiCheckFailureFragment fragment = DeviceAddWifiCheckFailureFragment.newInstance(failureReason);
        getFragmentManager().beginTransaction().replace(R.id.device_wifi_check_framelayout, fragment,
                DeviceAddWifiCheckFailureFragment.TAG).commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        // Fragments are replaced without addToBackStack, so back always closes the activity,
        // whichever step is showing.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any checkWifiState call, because that check reads support5g.
        readSupport5g();
        setContentView(R.layout.activity_device_add_wifi_check);
        setupTitleBar();
        showBeginFragment();
    }

    /**
     * Returns true only when Wi-Fi is connected and either 5 GHz is supported or the network is
     * not 5 GHz. With no Wi-Fi it shows a connect dialog. On 5 GHz without support it shows a
     * switch dialog. Example: support5g false on a 5 GHz network gives the switch dialog and
     * false. In both dialogs, button flag 2 opens the Wi-Fi settings and any other flag closes the
     * activity.
     */
    public boolean checkWifiState() {
        if (AppUtils.isWifiConnected(this)) {
            if (!support5g && AppUtils.isWifi5G(this)) {
                TipsDialog.newInstance(
                        getString(R.string.device_add_smartcongi_wifi_error_guide_content),
                        "",
                        false,
                        false
                )
                        .setButtonText(2,
                                getString(R.string.device_add_wifi_check_switch_wifi))
                        .setButtonText(1, getString(R.string.device_add_cancel))
                        .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int flag, TipsDialog dialog) {
                                dialog.dismiss();
                                if (flag == 2) {
                                    AppUtils.openWifiSettings(DeviceAddWifiCheckActivity.this);
                                } else {
                                    onBackPressed();
                                }
                            }
                        })
                        .show(getFragmentManager(), TAG);
            } else {
                return true;
            }
        } else {
            TipsDialog.newInstance(
                    getString(R.string.device_add_connect_wifi_tips),
                    "",
                    false,
                    false
            )
                    .setButtonText(2,
                            getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1, getString(R.string.device_add_cancel))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int flag, TipsDialog dialog) {
                            dialog.dismiss();
                            if (flag == 2) {
                                AppUtils.openWifiSettings(DeviceAddWifiCheckActivity.this);
                            } else {
                                onBackPressed();
                            }
                        }
                    })
                    .show(getFragmentManager(), TAG);
        }
        // Both dialog branches reach this line; no check is started, and startChecking proceeds
        // only on a later call that returns true.
        return false;
    }

    public void showBeginFragment() {
        DeviceAddWifiCheckBeginFragment fragment = DeviceAddWifiCheckBeginFragment.newInstance();
        // Uses a plain commit because this runs from onCreate, before the state is saved.
        getFragmentManager().beginTransaction().replace(R.id.device_wifi_check_framelayout, fragment,
                DeviceAddWifiCheckBeginFragment.TAG).commit();
    }

    /**
     * Passes the SSID connected at this moment to the checking fragment.
     */
    public void startChecking() {
        if (checkWifiState()) {
            DeviceAddWifiCheckingFragment fragment = DeviceAddWifiCheckingFragment.newInstance(
                    AppUtils.getConnectedSsid(this));
            getFragmentManager().beginTransaction().replace(R.id.device_wifi_check_framelayout, fragment,
                    DeviceAddWifiCheckingFragment.TAG).commit();
        }
    }

    /**
     * 跳转到wifi网络质量检测提示
     *
     * @param activity
     * @param support5g 是否支持5g wifi
     */
    public static void start(Activity activity, boolean support5g) {
        Intent intent = new Intent(activity, DeviceAddWifiCheckActivity.class);
        intent.putExtra(DeviceAddWifiCheckActivity.EXTRA_SUPPORT_5G, support5g);
        activity.startActivity(intent);
    }
}
