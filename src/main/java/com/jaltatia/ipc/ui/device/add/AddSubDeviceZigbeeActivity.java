/*
 * Hosts the Zigbee sub-device add flow inside the smart-config layout. start packs the device
 * uuid, type and switch count into the intent, and onCreate reads them back and shows the Zigbee
 * fragment. The protected getters turn device type and switch count into the icon, image and text
 * that the fragments display. Back presses go to the registered complete listener when there is
 * one.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class AddSubDeviceZigbeeActivity extends DeviceAddBaseActivity{

    public static final String TAG = AddSubDeviceZigbeeActivity.class.getSimpleName();
    /**
     * These three are read from the intent in onCreate. Type defaults to -1 and switch count to 0
     * when the extras are missing, and with those defaults every getter falls back to its default
     * result.
     */
    protected String deviceUuid;
    protected int deviceType;
    protected int switchNum;

    /**
     * The extra keys here must match the ones read in readDeviceExtras.
     */
    public static void start(Activity activity, String deviceUuid, int deviceType, int switchNum) {
        Intent intent = new Intent(activity, AddSubDeviceZigbeeActivity.class);
        intent.putExtra("device_uuid", deviceUuid)
                .putExtra("device_type", deviceType)
                .putExtra("device_switch_num", switchNum);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the smart-config layout, so the title bar and fragment container ids used below
        // come from it.
        setContentView(R.layout.activity_add_device_by_smart_config);
        readDeviceExtras();
        setupViews();
    }

    private void readDeviceExtras() {
        deviceUuid = getIntent().getStringExtra("device_uuid");
        deviceType = getIntent().getIntExtra("device_type", -1);
        switchNum = getIntent().getIntExtra("device_switch_num", 0);

    }

    public void setupViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.device_add_smartconfig_titlebar);
        setTitleBar(titleBar);
        // Clicks on the back icon are handled by this activity's onClick.
        getTitleBar().setLeftBackIcon(this);
        getTitleBar().setDividerVisible(View.INVISIBLE);
        showZigbeeFragment();
    }

    public void showFailFragment() {
        DeviceAddZigbeeFailFragment fragment;
        fragment = DeviceAddZigbeeFailFragment.newInstance();
        // Each replace is added to the back stack, so popping the fail fragment brings back the
        // Zigbee fragment beneath it.
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout,
                fragment).addToBackStack(DeviceAddZigbeeFailFragment.TAG).commit();
    }

    public void showZigbeeFragment() {
        DeviceAddZigbeeFragment fragment;
        fragment = DeviceAddZigbeeFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout,
                fragment).addToBackStack(DeviceAddZigbeeFragment.TAG).commit();
    }

    @Override
    public void onBackPressed() {
        // A fragment registered as complete listener decides what back does; with none registered,
        // the activity closes.
        if (completeListener != null) {
            completeListener.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Type 12 gets the wire_n drawable; every other type, including the -1 default, gets wireless.
     */
    protected int getIconResId() {
        int resId=R.drawable.wireless;
        switch (deviceType){
            case 12:
                resId = R.drawable.wire_n;
                break;
            case 13:
                resId = R.drawable.wireless;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Types 12 and 13 format the switch count into their strings, so a count of 3 fills the format
     * argument with 3. Type 14 uses a string without a count, and any other type returns an empty
     * string.
     */
    protected String getDescriptionText() {
        String str = "";
        switch (deviceType){
            case 12: {
                str = String.format(getString(R.string.device_add_zigbee_type_live_switch_with_switch), switchNum);
                break;
            }
            case 13: {
                str = String.format(getString(R.string.device_add_zigbee_type_sticker_with_switch), switchNum);
                break;
            }
            case 14: {
                str = getString(R.string.device_add_zigbee_type_body_sensor_with_switch);
            }
        }
        return str;
    }

    protected String getTypeName() {
        String str = "";
        switch (deviceType){
            case 12: {
                str = getString(R.string.device_add_zigbee_type_live_switch);
                break;
            }
            case 13: {
                str = getString(R.string.device_add_zigbee_type_sticker);
                break;
            }
            case 14: {
                str = getString(R.string.device_add_zigbee_type_body_sensor);
                break;
            }
        }
        return str;
    }

    /**
     * Type 12 maps to the green LED text and types 13 and 14 to the orange one; any other type
     * returns an empty string.
     */
    protected String getLedHintText() {
        String str = "";
        switch (deviceType){
            case 12: {
                str = getString(R.string.device_add_zigbee_led_green);
                break;
            }
            case 13: {
                str = getString(R.string.device_add_zigbee_led_orange);
                break;
            }
            case 14: {
                str = getString(R.string.device_add_zigbee_led_orange);
            }
        }
        return str;
    }

    /**
     * Type 14 always uses the body_detector image, whatever the switch count. Other types choose
     * by switch count: 2, 3 and 4 have their own drawables, and any other count, such as the
     * missing-extra default of 0, falls back to the plain switchboard drawable.
     */
    protected int getDeviceImageResId() {
        if (deviceType == 14) {
            return R.drawable.body_detector;
        }
        int iconResId;
        switch (switchNum){
            case 2:
                iconResId = R.drawable.choose_device_switchboard2_orange;
                break;
            case 3:
                iconResId = R.drawable.choose_device_switchboard3_orange;
                break;
            case 4:
                iconResId = R.drawable.choose_device_switchboard4_orange;
                break;
            default:
                iconResId = R.drawable.choose_device_switchboard_orange;
                break;
        }
        return iconResId;
    }

}
