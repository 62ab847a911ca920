/*
 * Picks a 24-hour time and stores it as minutes since midnight under a key made from the device's
 * uuid. A stored value fills the picker when the screen opens, and Save writes the picked time and
 * leaves through finishAfterModify.
 */
package com.jaltatia.ipc.ui.deviceSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.tphome.R;

/**
 * The time of day at which the device's firmware is upgraded, kept per device in the app's
 * settings (as minutes of the day).
 */
public class SettingFirmwareUpgradeTimeFragment extends BaseModifyDeviceSettingInfoFragment {
    private TimePicker timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_firmware_upgrade_time, container, false);
        final String key = "setting_device_setting_upgrade_time_" + shDevBean.uuid;
        timePicker = view.findViewById(R.id.setting_upgrade_time_picker);
        timePicker.setIs24HourView(true);
        // -1 means nothing is stored yet, and then the picker keeps its own starting time.
        int minutes = AppPreferences.getInt(getActivity(), key, -1);
        if (minutes >= 0) {
            // A stored 510 shows as 8:30, from 510 / 60 = 8 and 510 % 60 = 30.
            timePicker.setHour(minutes / 60);
            timePicker.setMinute(minutes % 60);
        }
        titleBar.setCenterText(getString(R.string.setting_firmware_upgrade_time_title));
        titleBar.setRightText(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 8:30 is saved as 8 * 60 + 30 = 510.
                AppPreferences.putInt(getActivity(), key, timePicker.getHour() * 60 + timePicker.getMinute());
                activity.finishAfterModify();
            }
        });
        return view;
    }
}
