/*
 * Shows the result screen after a device has been added. It looks up the device and its home in
 * the shared app context by the uuid from the launching intent, plays a success sound, and shows
 * the device name and its room. finishEntranceActivity stores the static instance, the app context
 * and the uuid, then loads the data. initViews binds the name and room rows and fills them in.
 * onResume reloads and redraws both, so a rename or room change made in the screens opened from
 * onClick shows up on return.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

public class DeviceAddSuccessActivity extends DeviceAddSuccessBaseActivity {
    /**
     * Points at the most recently prepared success screen; onDestroy clears it only if it still
     * refers to this object, so a newer screen's reference is not wiped.
     */
    public static DeviceAddSuccessActivity instance;

    private SHAppContext appContext;

    private TextView deviceNameText;
    private TextView roomNameText;
    private String deviceUuid;
    private SHDevBean device;
    private HomeBean home;

    @Override
    protected void onResume() {
        super.onResume();
        finishAdd();
        showDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void finishEntranceActivity() {
        instance = this;
        // finishAdd dereferences appContext, so it relies on this assignment having run first.
        this.appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        this.deviceUuid = getIntent().getStringExtra("device_uuid");

        finishAdd();

        // mediaPlayer is an inherited field; MediaPlayer.create returns null when the player
        // cannot be created, hence the null check before start.
        mediaPlayer = MediaPlayer.create(this, R.raw.bind_success);
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_tphome_device_add_success);
        findViewById(R.id.device_add_finish_btn).setOnClickListener(this);
        findViewById(R.id.device_add_device_name_item).setOnClickListener(this);
        deviceNameText = (TextView) findViewById(R.id.device_add_device_name_tv);
        findViewById(R.id.device_add_room_belong_item).setOnClickListener(this);
        roomNameText = (TextView) findViewById(R.id.device_add_room_name_tv);

        showDeviceInfo();
    }

    /**
     * Puts the device id into the extras under "device_uuid" and the target page under "entrance",
     * then starts the screen from the given activity.
     */
    public static void showAddResult(Activity activity, String deviceId, int toPage) {
        Intent i = new Intent(activity, DeviceAddSuccessActivity.class);
        i.putExtra("device_uuid", deviceId);
        i.putExtra("entrance", toPage);
        activity.startActivity(i);
    }

    void finishAdd() {
        this.device = appContext.getDeviceByUuid(deviceUuid);
        this.home = appContext.getHomeByDeviceUuid(deviceUuid, true);
    }

    void showDeviceInfo() {
        // A device that is not found clears the name text instead of leaving the old one.
        deviceNameText.setText(device == null ? null : device.name);
        // The room text changes only when both the home and the device's room are found; otherwise
        // it keeps whatever it showed before.
        if (null != home) {
            RoomBean room = home.getRoomOfDevice(deviceUuid);
            if (null != room) {
                roomNameText.setText(room.name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_finish_btn:
                // The finish button leaves the add flow for main tab 0.
                MainActivity.startMainTab(this, 0);
                break;
            case R.id.device_add_device_name_item:
                // The rename screen gets the current name, or null when the device lookup failed.
                DeviceAddRenameActivity.launch(this, deviceUuid, device == null ? null : device.name);
                break;
            case R.id.device_add_room_belong_item:
                DeviceAddAttachRoomActivity.start(this, deviceUuid);
                break;
        }
    }

}
