/*
 * Lets the user edit either the name or the icon of a room, picked by the room type extra. One of
 * two static starters packs the extras. onCreate reads them, registers the event handler and
 * builds the screen. On confirm, a new room hands its values back through setResult. An existing
 * room sends a cloud update instead, and the matching event later ends the loading state and
 * reports the outcome. The handler is registered in onCreate and removed in onDestroy, so events
 * are only handled while the activity exists.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.RoomIconAdapter;
import com.jaltatia.ipc.common.RoomIconListAdapter;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.tphome.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerRoomRenameActivity extends RoomIconBaseActivity implements View.OnClickListener {
    private String homeId;
    private String roomId;
    private String roomName;
    private int roomIconType;
    private int roomType;
    private boolean isNewRoom;

    /**
     * Holds the id returned by cloudReqUpdateRoomGroup; the handler ignores events whose id
     * differs, so replies to other requests do not touch this screen.
     */
    private int requestId;

    /**
     * TYPE_NAME shows the text editor; TYPE_ICON and any other value take the else branch of
     * initViews and show the icon list.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_ICON = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoomTypeDef{
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Only the reply to this screen's own request reaches the branches below.
            if (event.id == requestId){
                dismissLoading();
                // A zero param0 counts as success, and the room settings screen is relaunched
                // through launchClearTask.
                if (event.param0 == 0){
                    showToast(getString(R.string.common_save_success));
                    HomeManagerRoomSettingActivity.launchClearTask(HomeManagerRoomRenameActivity.this);
                } else if (event.lparam == -83004L) {
                    // the home no longer exists
                    LinkageDisplayUtils.showHomeDeletedDialog(HomeManagerRoomRenameActivity.this);
                } else if (event.lparam == -83003L) {
                    // the room no longer exists
                    LinkageDisplayUtils.showRoomDeletedDialog(HomeManagerRoomRenameActivity.this);
                } else {
                    // Any other failure shows the message looked up from param1 under the name
                    // field.
                    nameEdit.showError(appContext.getErrorMessage(event.param1),R.color.white);
                }
            }
        }
    };

    /**
     * Sets no "home_manager_room_new" extra, so isNewRoom reads false and confirming saves
     * straight to the cloud.
     */
    public static void startRoomRename(Context context, String homeId, String roomId, String roomName, int roomIconId, @RoomTypeDef int roomType){
        Intent intent = new Intent(context, HomeManagerRoomRenameActivity.class);
        intent.putExtra("home_manager_home_id", homeId);
        intent.putExtra("home_manager_room_id", roomId);
        intent.putExtra("home_manager_room_name", roomName);
        intent.putExtra("home_manager_room_icon_type", roomIconId);
        intent.putExtra("home_manager_room_type", roomType);
        context.startActivity(intent);
    }

    /**
     * Marks the room as new and uses request code 2, so confirming returns the name and icon to
     * the caller as a result instead of saving them.
     */
    public static void startRoomRenameForResult(Activity activity, String homeId, String roomId, String roomName, int roomIconId, @RoomTypeDef int roomType){
        Intent intent = new Intent(activity, HomeManagerRoomRenameActivity.class);
        intent.putExtra("home_manager_home_id", homeId);
        intent.putExtra("home_manager_room_id", roomId);
        intent.putExtra("home_manager_room_name", roomName);
        intent.putExtra("home_manager_room_icon_type", roomIconId);
        intent.putExtra("home_manager_room_type", roomType);
        intent.putExtra("home_manager_room_new", true);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected RoomIconAdapter createAdapter() {
        return new RoomIconListAdapter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext.registerEventListener(appEventHandler);

        homeId = getIntent().getStringExtra("home_manager_home_id");
        roomId = getIntent().getStringExtra("home_manager_room_id");
        roomName = getIntent().getStringExtra("home_manager_room_name");
        // Missing extras fall back to 0; for roomType, 0 equals TYPE_NAME, so the name editor is
        // the default mode.
        roomIconType = getIntent().getIntExtra("home_manager_room_icon_type", 0);
        roomType = getIntent().getIntExtra("home_manager_room_type", 0);
        isNewRoom = getIntent().getBooleanExtra("home_manager_room_new", false);

        // Must run after the extras are read, because initViews branches on roomType and fills the
        // editor from roomName.
        initViews();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the handler stops receiving events after the
        // activity is gone.
        appContext.unregisterEventListener(appEventHandler);
    }

    private void initViews(){
        backIv.setVisibility(View.VISIBLE);
        cancelTv.setText("");
        confirmTv.setText(R.string.common_save);
        backIv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);

        if (roomType == TYPE_NAME){
            titleTv.setText(R.string.home_manager_room_name);
            iconRecyclerView.setVisibility(View.GONE);

            nameEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Save is enabled only for non-empty text that, for an existing room, differs
                    // from the original name. For example, with roomName "Kitchen", typing
                    // "Kitchen" disables save, but a new room allows it.
                    confirmTv.setEnabled(!TextUtils.isEmpty(nameEdit.getText()) && (isNewRoom || !TextUtils.equals(s, roomName)));
                }
            });
            nameEdit.getClearEditText().setHint(getResources().getString(R.string.home_manager_input_room_name));
            nameEdit.setupEditText(true, getString(R.string.home_manager_input_char_tip), 0);
            nameEdit.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(this,R.color.white));
            nameEdit.setText(roomName);
            // Places the cursor after the prefilled name; this needs a non-null roomName extra
            // whenever the name mode is used.
            nameEdit.getClearEditText().setSelection(roomName.length());
            nameEdit.getClearEditText().requestFocus();
        } else {
            titleTv.setText(roomType == TYPE_ICON ? R.string.home_manager_room_icon : R.string.home_manager_room_name);
            nameEdit.setVisibility(View.GONE);
            // Preselects the list entry whose icon type matches the room's current roomIconType.
            adapter.setSelectedIndex(adapter.getIconTypeList().indexOfIconType(roomIconType));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.room_icon_back_iv:
                finish();
                break;
            case R.id.room_icon_confirm_tv:
                // Focus is cleared and the keyboard hidden before validation, so the UI is settled
                // whether or not the input passes.
                nameEdit.getClearEditText().clearFocus();
                AppUtils.hideSoftInput(this, v);
                if (!checkInputValid()){
                    return;
                }
                if (isNewRoom){
                    Intent intent = new Intent();
                    // The field being edited comes from the UI; the other field is passed back
                    // unchanged from the launch extras.
                    intent.putExtra("home_manager_room_name", roomType == TYPE_NAME ? nameEdit.getText() : roomName);
                    intent.putExtra("home_manager_room_icon",roomType == TYPE_NAME ? roomIconType : adapter.getIconItem(selectedIconIndex).iconType);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                showLoading(getString(R.string.common_saving));
                // The id is stored before any reply can arrive, so the handler can match the event
                // to this request.
                requestId = appContext.cloudReqUpdateRoomGroup(homeId, roomId
                        , roomType == TYPE_NAME ? nameEdit.getText() : roomName
                        , roomType == TYPE_NAME ? roomIconType : adapter.getIconItem(selectedIconIndex).iconType);
                break;
        }
    }
}
