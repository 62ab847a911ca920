/*
 * Lists the rooms of one home, chosen by the id in the intent, and lets the user open a room's
 * settings, rename the home, add rooms up to 16, or delete a room by long press. The home is
 * always re-read from the app's home list by id in refreshHome, rather than passed in. A deletion
 * goes through a cloud request whose id is stored in deleteRoomReqId. The event handler matches
 * the reply to that id, reloads the home and redraws the list.
 */
package com.jaltatia.ipc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.ui.common.DeleteItemPopup;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerRoomBrowseActivity extends BaseHomeManagerActivity implements View.OnClickListener {

    /**
     * Set only by refreshHome; homeId comes from the launch intent.
     */
    private HomeBean home;
    private String homeId;

    private int deleteRoomReqId;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == deleteRoomReqId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_delete_success));
                    // The home is reloaded before notifying so the deleted room's row disappears.
                    refreshHome();
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    /**
     * Handles three cases: the default room is never deleted and only gets an info dialog; a room
     * that has devices needs confirmation (button 2); an empty room is deleted at once.
     */
    private void deleteRoomAt(int position){
        final RoomBean room = home.roomList.get(position);
        if (room.isDefaultRoom()){
            TipsDialog.newInstance(getString(R.string.home_manager_delete_dialog_room_only_one), null, false, false)
                    .setButtonText(2, getString(R.string.common_known))
                    .show(getFragmentManager(), TipsDialog.TAG);
        }else if (room.deviceList != null && room.deviceList.size() > 0) {
            TipsDialog.newInstance(getString(R.string.home_manager_delete_dialog_room_has_device), null, false, false)
                    .setButtonText(2, getString(R.string.common_confirm))
                    .setButtonText(1, getString(R.string.common_cancel))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int button, TipsDialog dialog) {
                            dialog.dismiss();
                            if (button == 2) {
                                deleteRoom(home.id, room.id);
                            }
                        }
                    }).show(getFragmentManager(), TipsDialog.TAG);
        }else{
            deleteRoom(home.id, room.id);
        }
    }

    private void refreshHome(){
        // The last home with a matching id wins; if none matches, home keeps its previous value,
        // which is null on the first call.
        for (HomeBean home : appContext.getHomeList(true)) {
            if (home.id.equals(homeId)) {
                this.home = home;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.title_bar_right_iv:
                HomeManagerHomeRenameActivity.startEdit(this, home.id, home.name);
                break;
            case R.id.home_manager_browse_add_btn:
                // With 16 rooms the toast shows the limit of 16; with 15 rooms the add screen
                // opens.
                if (home.roomList.size() >= 16) {
                    showToast(String.format(getString(R.string.home_manager_room_num_exceed_tip), 16));
                } else {
                    // false for fromEntrance makes the add screen return here through
                    // startClearTaskForHome.
                    HomeManagerRoomAddActivity.startAddRoom(this, home.id, false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered before the home is loaded.
        appContext.registerEventListener(eventHandler);
        homeId = getIntent().getStringExtra("home_manager_home_id");
        refreshHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected int getListItemCount() {
        // When hasRoom is false, the list shows no rows.
        return home.hasRoom() ? home.roomList.size() : 0;
    }

    @Override
    protected void setupViews() {
        titleBar.setLeftBackIcon(this);
        titleBar.setRightImage(R.drawable.edit_nor, this);
        addButton.setText(getResources().getString(R.string.home_manager_add_room));
        addButton.setOnClickListener(this);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.light_gray_5;
    }

    @Override
    public void refreshList() {
        refreshHome();
        // The title comes from the reloaded home, so a rename shows here.
        titleView.setText(home.name);
    }

    @Override
    public void refreshTitle() {
        // The default home cannot be renamed, so its edit icon is hidden.
        if (home.isDefaultHome()) {
            titleBar.getRightImage().setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindItem(HomeManagerAdapter.BrowseViewHolder holder, final int position) {
        // Both listeners capture the position at bind time, and each click reads roomList again at
        // that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = home.roomList.get(position).name;
                HomeManagerRoomSettingActivity.launch(HomeManagerRoomBrowseActivity.this, false, home.id, home.roomList.get(position).id, name, home.roomList.get(position).iconType);
            }

        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRoomMenu(view, position);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
        RoomBean room = home.roomList.get(position);
        holder.iconView.setImageResource(LinkageDisplayUtils.getRoomIconRes(
                home.roomList.get(position).iconType, false));
        holder.nameView.setText(room.name);
        StringBuilder builder = new StringBuilder();
        // Shows the device count, or a "no device" text when the room has no devices.
        builder.append(room.hasDevice()?getResources().getString(R.string.home_manager_device_count, room.deviceList.size())
                : getResources().getString(R.string.home_manager_no_device));
        holder.childView.setText(builder.toString());
    }

    private void showRoomMenu(View view, final int position){
        // The popup opens at the last raw touch point; interceptTouches and the touch coordinates
        // belong to the base activity, which also receives the popup's dismiss callback.
        interceptTouches = true;
        final DeleteItemPopup popup = new DeleteItemPopup(this, R.layout.dialog_delete_item, view, (int)touchRawX, (int)touchRawY);
        popup.setOnDismissListener(this);
        popup.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                deleteRoomAt(position);
            }
        });
    }

    public static void startClearTaskForHome(Context context, String homeId){
        Intent intent = new Intent(context, HomeManagerRoomBrowseActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought forward: the
        // activities above it are finished and it gets the new intent without being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("home_manager_home_id", homeId);
        context.startActivity(intent);
    }

    public static void startForHome(Context context, String homeId){
        Intent intent = new Intent(context, HomeManagerRoomBrowseActivity.class);
        intent.putExtra("home_manager_home_id", homeId);
        context.startActivity(intent);
    }

    /**
     * Uses the same flags as startClearTaskForHome but adds no home id extra.
     */
    public static void startClearTask(Context context){
        Intent intent = new Intent(context, HomeManagerRoomBrowseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Shows loading and stores the request id; the reply is handled in eventHandler.
     */
    private void deleteRoom(String homeId, String roomId) {
        showLoading(getString(R.string.common_deleting));
        deleteRoomReqId = appContext.cloudReqDeleteRoomGroup(homeId, roomId);
    }

}
