/*
 * Shows the device's firmware version and, when shDevBean reports an upgrade, the new version with
 * its release log and an upgrade button. Tapping the button sends devReqUpgrade for the device's
 * uuid. The matching event either refreshes devices, redraws the versions and leaves through
 * finishAfterModify, or shows the error. The event listener lives from onCreateView to
 * onDestroyView.
 */
package com.jaltatia.ipc.ui.deviceSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.tphome.R;

/**
 * The device's firmware: its version, the new one with its release log, and the upgrade.
 */
public class SettingFirmwareUpgradeFragment extends BaseModifyDeviceSettingInfoFragment implements View.OnClickListener {
    private TextView versionTv;
    private TextView releaseLogTv;
    private View upgradeBtn;
    private int requestId = -1;

    private final IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Only the event answering this screen's upgrade request is handled.
            if (event.id != requestId) {
                return;
            }
            dismissLoading();
            if (event.param0 == 0) {
                // On success, devices are refreshed, the version text is redrawn from shDevBean,
                // and the screen is left.
                refreshDevices();
                showVersion();
                activity.finishAfterModify();
            } else {
                showToast(appContext.getErrorMessage(event.param1));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_firmware_upgrade, container, false);
        versionTv = view.findViewById(R.id.setting_firmware_version_tv);
        releaseLogTv = view.findViewById(R.id.setting_firmware_release_log_tv);
        upgradeBtn = view.findViewById(R.id.setting_firmware_upgrade_btn);
        upgradeBtn.setOnClickListener(this);
        titleBar.setCenterText(getString(R.string.setting_firmware_upgrade_title));
        showVersion();
        // Registered once the views exist, because the handler writes to them; unregistered in
        // onDestroyView to match.
        appContext.registerEventListener(eventHandler);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext.unregisterEventListener(eventHandler);
    }

    private void showVersion() {
        boolean needUpgrade = shDevBean.needUpgrade();
        versionTv.setText(getString(R.string.setting_firmware_current_version, shDevBean.getFirmwareVersion()));
        releaseLogTv.setText(needUpgrade
                ? getString(R.string.setting_firmware_new_version, shDevBean.getNewFirmwareVersion()) + "\n" + shDevBean.getReleaseLog()
                : getString(R.string.about_current_version_is_newest));
        // The button shows only when an upgrade is due, so a tap can happen only if the last
        // redraw found one.
        upgradeBtn.setVisibility(needUpgrade ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the upgrade button uses this listener, so v is not checked.
        requestId = appContext.devReqUpgrade(shDevBean.uuid);
        if (requestId < 0) {
            showToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading(getString(R.string.setting_firmware_upgrading));
        }
    }
}
