/*
 * Looks up the device by the uuid in the intent, showing its name and online state once in
 * onCreate. Four text rows each open a device screen with that uuid. The firmware row is filled by
 * showFirmware at start and again whenever a returning screen sets setting_need_refresh. The uuid
 * is read from the intent at each use rather than kept in a field.
 */
package com.jaltatia.ipc.ui.rn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.ui.device.linkage.ChooseTimerSwitchActivity;
import com.jaltatia.ipc.ui.device.linkage.DeviceLinkageActivity;
import com.jaltatia.ipc.ui.device.mode.WorkModeActivity;
import com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment;
import com.jaltatia.ipc.ui.deviceSetting.DeviceSettingModifyActivity;
import com.jaltatia.tphome.R;

/**
 * The screen that opens one device. Its controls are the React Native bundle's, which talks to the
 * app through RctAppContext; this host shows the device's name and whether it is online, and opens
 * the device's screens that the bundle opens: timers, work mode, linkages and the firmware setting.
 */
public class AccessoryControlActivity extends BaseActivity {

    /**
     * The only writer of "extra_device_uuid", which every later lookup reads.
     */
    public static void launch(Context context, String uuid) {
        Intent intent = new Intent(context, AccessoryControlActivity.class);
        intent.putExtra("extra_device_uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_control);
        // A missing device leaves the title empty and the state shown as offline.
        SHDevBean device = ((SHAppContext) IpcApplication.instance.getAppContext())
                .getDeviceByUuid(getIntent().getStringExtra("extra_device_uuid"));
        TitleBar titleBar = findViewById(R.id.accessory_control_title_bar);
        titleBar.setLeftBackIcon(this);
        titleBar.setCenterText(device != null ? device.name : "");
        ((TextView) findViewById(R.id.accessory_control_state_tv)).setText(
                device != null && device.isOnline() ? R.string.common_online : R.string.common_offline);
        findViewById(R.id.accessory_control_timer_tv).setOnClickListener(this);
        findViewById(R.id.accessory_control_work_mode_tv).setOnClickListener(this);
        findViewById(R.id.accessory_control_linkage_tv).setOnClickListener(this);
        findViewById(R.id.accessory_control_firmware_tv).setOnClickListener(this);
        showFirmware();
    }

    /** The device's firmware version, read again when the setting screen asks for a refresh. */
    private void showFirmware() {
        // Looked up again on each call, so the text follows the device's current firmware.
        SHDevBean device = ((SHAppContext) IpcApplication.instance.getAppContext())
                .getDeviceByUuid(getIntent().getStringExtra("extra_device_uuid"));
        ((TextView) findViewById(R.id.accessory_control_firmware_tv)).setText(
                getString(R.string.setting_firmware_current_version, device != null ? device.getFirmwareVersion() : ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the returned data decides; request code and result code are not checked, and a
        // return without data skips the refresh.
        if (data != null && data.getBooleanExtra("setting_need_refresh", false)) {
            showFirmware();
        }
    }

    @Override
    public void onClick(View v) {
        String uuid = getIntent().getStringExtra("extra_device_uuid");
        // Clicks from the back icon set by setLeftBackIcon(this) arrive here with this id.
        if (v.getId() == R.id.title_bar_left_back_iv) {
            finish();
        } else if (v.getId() == R.id.accessory_control_timer_tv) {
            ChooseTimerSwitchActivity.start(this, uuid);
        } else if (v.getId() == R.id.accessory_control_work_mode_tv) {
            WorkModeActivity.start(this, uuid);
        } else if (v.getId() == R.id.accessory_control_linkage_tv) {
            DeviceLinkageActivity.start(this, uuid);
        } else if (v.getId() == R.id.accessory_control_firmware_tv) {
            DeviceSettingModifyActivity.start17(this, uuid, 0, BaseModifyDeviceSettingInfoFragment.FIRMWARE_UPGRADE_TAG);
        }
    }
}
