/*
 * Lets the user put a device into a room of its home, either a room found by name or a new room
 * that is created first and then used. onInitExtra finds the device's home, falling back to the
 * current home group, and registers the event handler. createAdapter and loadData both read that
 * home. Confirm sends a move request or an add-room request. The handler tells replies apart by
 * the stored request ids: a successful add-room reply leads to a move request, and the move reply
 * ends the screen. onDestroy unregisters the handler.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.IconInfoHolder;
import com.jaltatia.ipc.common.RoomIconAdapter;
import com.jaltatia.ipc.common.RoomIconSelectAdapter;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.ui.home.RoomIconBaseActivity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class DeviceAddAttachRoomActivity extends RoomIconBaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceAddSuccessActivity.class.getSimpleName();
    /**
     * Set from the "device_uuid" extra that start() puts on the intent; it is the only device sent
     * in each move request.
     */
    private String deviceUuid;
    private HomeBean home;
    /**
     * Ids returned by the cloud request calls; the handler compares each event.id with them to
     * tell which reply arrived, and a value of 0 or less is treated as not sent.
     */
    private int addRoomRequestId;
    private int moveDeviceRequestId;
    private SHDevBean device;

    /**
     * Called only from the deleted-device dialog. It closes this screen, the add-success screen
     * and the entrance screen, and sets result 1 on the entrance only when hasResult() is true.
     */
    private void initViews() {
        finish();
        if (DeviceAddSuccessActivity.instance != null) {
            DeviceAddSuccessActivity.instance.finish();
        }
        if (DeviceAddEntranceActivity.sInstance != null) {
            if (DeviceAddEntranceActivity.sInstance.hasResult()) {
                DeviceAddEntranceActivity.sInstance.setResult(1);
            }
            DeviceAddEntranceActivity.sInstance.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_icon_cancel_tv:
                finish();
                break;
            case R.id.room_icon_confirm_tv:
                nameEdit.getClearEditText().clearFocus();
                AppUtils.hideSoftInput(this, v);
                // Stops here when checkInputValid() is false, so no request is sent.
                if (!checkInputValid())
                    return;
                String roomName = nameEdit.getText();
                // A name match picks the move path; otherwise a room with the typed name is
                // created first.
                RoomBean room = home.getRoomByName(roomName);
                //已存在，添加到此roomId
                if (room != null) {
                    ArrayList<String> deviceUuidList = new ArrayList<>();
                    deviceUuidList.add(deviceUuid);
                    moveDeviceRequestId = appContext.cloudReqMoveDevice(deviceUuidList, home.id, room.id);
                    // The loading view is shown only when the request got a positive id.
                    if (moveDeviceRequestId > 0) {
                        showLoading(getResources().getString(R.string.common_saving));
                    }
                } else {
                    // The new room takes the icon at selectedIconIndex (room type 0 when the home has no room to take it from).
                    IconInfoHolder.IconInfo icon = adapter.getIconItem(selectedIconIndex);
                    addRoomRequestId = appContext.cloudReqAddRoom(home.id, icon != null ? icon.iconType : 0, roomName);
                    if (addRoomRequestId > 0) {
                        showLoading(getResources().getString(R.string.common_saving));
                    }
                }
                break;
        }
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            boolean isRequestSuccess = false;
            // Reply to the add-room request.
            if (event.id == addRoomRequestId) {
                // param0 0, or param0 -10 together with lparam -83013, is handled as success: the
                // home is reloaded so the new room can be looked up by name.
                if (event.param0 == 0 ||
                        (event.param0 == -10 &&
                                event.lparam == -83013L)) {
                    // Fetches the device's home again, and if that gives null, searches the
                    // refreshed home list for the stored home id; the old home is kept if both
                    // fail.
                    HomeBean reloaded = appContext.getHomeByDeviceUuid(deviceUuid, true);
                    if (reloaded == null) {
                        for (HomeBean h : appContext.getHomeList(true)) {
                            if (h.id.equals(home.id)) {
                                reloaded = h;
                                break;
                            }
                        }
                    }
                    if (reloaded != null) {
                        home = reloaded;
                    }
                    // Reads the name field again, so the room is matched by whatever text it holds
                    // when the reply arrives.
                    RoomBean room = home != null ? home.getRoomByName(nameEdit.getText()) : null;
                    if (room != null) {
                        ArrayList<String> deviceUuidList = new ArrayList<>();
                        deviceUuidList.add(deviceUuid);
                        moveDeviceRequestId = appContext.cloudReqMoveDevice(deviceUuidList, home.id, room.id);
                        // The loading view stays up while this move request is pending; it is
                        // closed when the move reply arrives.
                        isRequestSuccess = moveDeviceRequestId > 0;
                    }
                }
                // Checked apart from param0: the room-count tip is formatted with 16 and the
                // screen closes without the failure toast.
                if (event.lparam == -83002L) {
                    showToast(String.format(getString(R.string.home_manager_room_num_exceed_tip),
                            16));
                    finish();
                    return;
                }
                // Any other outcome, including a reloaded home with no room of that name, closes
                // loading and shows the failure toast.
                if (!isRequestSuccess) {
                    dismissLoading();
                    showToast(getString(R.string.common_modify_failed));
                }
            } else if (event.id == moveDeviceRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_modify_sucess));
                    finish();
                } else if (event.param0 == -10
                        && event.lparam == -83017L) {
                    TipsDialog.newInstance(DeviceAddAttachRoomActivity.this.getResources().getString(R.string.device_add_error_device_deleted), null, true, false)
                            .setButtonText(2, DeviceAddAttachRoomActivity.this.getString(R.string.common_known))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, TipsDialog dialog) {
                                    if (which == 2) {
                                        dialog.dismiss();
                                        initViews();
                                    }

                                }
                            }).show(getFragmentManager(), TipsDialog.TAG);
                } else {
                    showToast(getString(R.string.common_modify_failed));
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onInitExtra.
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    protected RoomIconAdapter createAdapter() {
        ArrayList<IconInfoHolder.IconInfo> iconInfos = new ArrayList<>();
        // One icon entry per room, holding its name and iconType, in roomList order.
        for (int i = 0; i < home.roomList.size(); i++) {
            iconInfos.add(new IconInfoHolder.IconInfo(home.roomList.get(i).name, home.roomList.get(i).iconType));
        }
        return new RoomIconSelectAdapter(this, iconInfos);
    }

    @Override
    protected void onInitExtra() {
        super.onInitExtra();
        appContext.registerEventListener(appEventHandler);
        deviceUuid = getIntent().getStringExtra("device_uuid");
        device = appContext.getDeviceByUuid(deviceUuid);
        home = appContext.getHomeByDeviceUuid(deviceUuid, true);
        // Falls back to the home whose id equals the current home group id; home stays null if
        // none matches.
        if (home == null) {
            ArrayList<HomeBean> homeList = appContext.getHomeList(true);
            String homeId = appContext.getCurrentHomeGroupID();
            for (HomeBean home : homeList) {
                if (home.id.equals(homeId)) {
                    this.home = home;
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        //初始化nameEdit
        nameEdit.setLeftHintIcons(R.drawable.room24, R.drawable.room24, 0, 0);

        // Two listeners are registered, with 0 and with 1. Both hide the hint and reset the left
        // icon; they differ only in the underline colour (normal or focus).
        nameEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {

            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                nameEdit.getUnderHintTv().setVisibility(View.GONE);
                nameEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(DeviceAddAttachRoomActivity.this, R.color.underline_edittext_underline_normal));
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
            }
        }, 0);
        nameEdit.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {

            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                nameEdit.getUnderHintTv().setVisibility(View.GONE);
                nameEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(DeviceAddAttachRoomActivity.this, R.color.underline_edittext_underline_focus));
                nameEdit.getLeftHintIv().setImageResource(getIconResource());
            }
        }, 1);

        nameEdit.getClearEditText().requestFocus();


        titleTv.setText(getResources().getString(R.string.device_add_set_room_title));
        confirmTv.setText(getResources().getString(R.string.common_confirm));
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);

        // Preselects the icon whose name equals the device's current room. Nothing is selected
        // when the device has no room or no name matches.
        RoomBean room = home.getRoomOfDevice(deviceUuid);

        for (int i = 0; i < adapter.getIconCount(); i++) {
            if (adapter.getIconItem(i) != null && room != null) {
                if (adapter.getIconItem(i).name.equals(room.name)) {
                    adapter.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Passes the device id under "device_uuid", the key onInitExtra reads.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceAddAttachRoomActivity.class);
        intent.putExtra("device_uuid", deviceId);
        context.startActivity(intent);
    }
}
