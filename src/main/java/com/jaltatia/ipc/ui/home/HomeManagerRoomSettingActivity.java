/*
 * Shows one room's name and icon and saves a new room. Values start from the launch extras; for an
 * existing room onResume rereads them from the app context's home list on every resume, while for
 * a new room they live only in these fields, updated by onActivityResult, until the finish button
 * calls cloudReqAddRoom. The reply reaches the registered event handler, matched by the request id
 * that call returned; success closes the screen with RESULT_OK and a failure shows a dialog or a
 * toast.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

/**
 * A room's name and icon, each row opening HomeManagerRoomRenameActivity in its mode. An existing
 * room is saved by that screen, which comes back here through launchClearTask; a new room (from
 * HomeManagerRoomAddActivity) gets its values back under request 2 and is created by "finish".
 */
public class HomeManagerRoomSettingActivity extends BaseActivity {

    private SHAppContext appContext;
    private TitleBar titleBar;
    private TextView nameTv;
    private ImageView iconIv;
    private boolean isNewRoom;
    private String homeId;
    private String roomId;
    private String roomName;
    private int roomIconType;
    /**
     * Holds the id returned by cloudReqAddRoom; the handler matches replies against it.
     */
    private int addRoomReqId;

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // The handler receives every app event, so only the reply to this screen's add request
            // is handled.
            if (event.id == addRoomReqId) {
                dismissLoading();
                // param0 of 0 means success; otherwise lparam holds the code the next branches
                // test and param1 the code given to getErrorMessage.
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_add_success));
                    setResult(RESULT_OK);
                    finish();
                } else if (event.lparam == -83004L) {
                    LinkageDisplayUtils.showHomeDeletedDialog(HomeManagerRoomSettingActivity.this);
                } else if (event.lparam == -83002L) {
                    showToast(String.format(getString(R.string.home_manager_room_num_exceed_tip), 16));
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    public static void launch(Context context, boolean isNew, String homeId, String roomId, String name, int iconType) {
        context.startActivity(newIntent(context, isNew, homeId, roomId, name, iconType));
    }

    public static void launchForResult(Activity activity, boolean isNew, String homeId, String roomId, String name, int iconType, int requestCode) {
        activity.startActivityForResult(newIntent(activity, isNew, homeId, roomId, name, iconType), requestCode);
    }

    /**
     * Back to the room's screen already open below, which reloads the room.
     */
    public static void launchClearTask(Context context) {
        Intent intent = new Intent(context, HomeManagerRoomSettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing instance and hands it
        // this intent without recreating it. The intent has no extras, so that instance keeps its
        // own fields and onResume rereads the room.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Note that onActivityResult reads the icon under "home_manager_room_icon", not the icon-type
     * key set here.
     */
    private static Intent newIntent(Context context, boolean isNew, String homeId, String roomId, String name, int iconType) {
        Intent intent = new Intent(context, HomeManagerRoomSettingActivity.class);
        intent.putExtra("home_manager_room_new", isNew);
        intent.putExtra("home_manager_home_id", homeId);
        intent.putExtra("home_manager_room_id", roomId);
        intent.putExtra("home_manager_room_name", name);
        intent.putExtra("home_manager_room_icon_type", iconType);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manager_room_setting);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // Registered here and removed in onDestroy, so a reply that arrives while the screen is
        // paused still reaches the handler.
        appContext.registerEventListener(appEventHandler);
        // Missing extras give an existing room (false) and icon type 0.
        isNewRoom = getIntent().getBooleanExtra("home_manager_room_new", false);
        homeId = getIntent().getStringExtra("home_manager_home_id");
        roomId = getIntent().getStringExtra("home_manager_room_id");
        roomName = getIntent().getStringExtra("home_manager_room_name");
        roomIconType = getIntent().getIntExtra("home_manager_room_icon_type", 0);

        titleBar = findViewById(R.id.room_setting_title_bar);
        titleBar.setLeftBackIcon(this);
        titleBar.setCenterText(getString(isNewRoom ? R.string.room_add : R.string.home_manager_room_name));
        // Only a new room has the finish button; an existing room is saved from the rename screen.
        if (isNewRoom) {
            titleBar.setRightText(getString(R.string.common_finish), this);
        }
        nameTv = findViewById(R.id.room_setting_name_tv);
        iconIv = findViewById(R.id.room_setting_icon_iv);
        findViewById(R.id.room_setting_name_layout).setOnClickListener(this);
        findViewById(R.id.room_setting_icon_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans every home, but only the one whose id matches homeId looks up the room. If the
        // room is not found, the name and icon keep their earlier values, from the extras or a
        // previous resume.
        if (!isNewRoom) {
            for (HomeBean home : appContext.getHomeList(true)) {
                RoomBean room = home.id.equals(homeId) ? home.getRoomById(roomId) : null;
                if (room != null) {
                    roomName = room.name;
                    roomIconType = room.iconType;
                }
            }
        }
        nameTv.setText(roomName);
        iconIv.setImageResource(LinkageDisplayUtils.getRoomIconRes(roomIconType, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left_back_iv) {
            finish();
        } else if (id == R.id.title_bar_right_tv) {
            // The loading view stays until the handler's reply dismisses it.
            showLoading(getString(R.string.common_saving));
            addRoomReqId = appContext.cloudReqAddRoom(homeId, roomIconType, roomName);
        } else if (id == R.id.room_setting_name_layout || id == R.id.room_setting_icon_layout) {
            // Both rows open the same rename screen, differing only in the mode passed.
            int type = id == R.id.room_setting_name_layout ? HomeManagerRoomRenameActivity.TYPE_NAME : HomeManagerRoomRenameActivity.TYPE_ICON;
            if (isNewRoom) {
                HomeManagerRoomRenameActivity.startRoomRenameForResult(this, homeId, roomId, roomName, roomIconType, type);
            } else {
                HomeManagerRoomRenameActivity.startRoomRename(this, homeId, roomId, roomName, roomIconType, type);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the fields as they were. A missing icon extra keeps the
        // current type, while a missing name extra gives null. onActivityResult runs before
        // onResume, so the returned values are shown right away.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            roomName = data.getStringExtra("home_manager_room_name");
            roomIconType = data.getIntExtra("home_manager_room_icon", roomIconType);
        }
    }
}
