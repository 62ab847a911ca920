/*
 * Lets the user pick a room in one home (the "in" home) that receives every device of another home
 * (the "out" home), which is then deleted. onCreate reads both home ids and registers the event
 * handler, and loadData resolves both HomeBean objects from the app's home list and fills the
 * title bar. Tapping the title bar's right text asks for confirmation, then moveDevices sends a
 * cloud move request. The handler matches each async reply to the stored request id: a successful
 * move starts the delete of the out home, and a successful delete returns to the home browse
 * screen. Loading stays visible across both requests.
 */
package com.jaltatia.ipc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.AdapterModes;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerMoveDevChooseRoomActivity extends BaseMoveDeviceActivity {

    /**
     * inHomeId receives the devices; outHomeId is emptied and then deleted once the move succeeds.
     */
    private String inHomeId;
    private String outHomeId;
    /**
     * Resolved by id in loadData; they stay null until a home with a matching id is found.
     */
    private HomeBean inHome;
    private HomeBean outHome;

    /**
     * Ids returned by the cloud calls; the handler compares event.id against them to tell which
     * request a reply belongs to.
     */
    private int moveDeviceReqId;
    private int deleteHomeReqId;
    private ArrayList<SHDevBean> deviceList;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // A reply id that matches neither stored request id is ignored.
            if (event.id == moveDeviceReqId) {
                if (event.param0 == 0) {
                    // The move succeeded, so the out home is now deleted; loading is not dismissed
                    // here because it stays on until the delete reply arrives.
                    deleteHomeReqId = appContext.cloudReqDeleteHomeGroup(outHomeId);
                } else {
                    dismissLoading();
                    showToast(appContext.getErrorMessage(event.param1));
                    // The target room no longer exists
                    if (event.lparam == -83004 || event.lparam == -83003) {
                        // The dialog has only a confirm button (index 2), and pressing it closes
                        // the screen, because the chosen room can no longer take the devices.
                        TipsDialog.newInstance(getString(R.string.remove_device_fail_for_room_deleted), null, false, false)
                                .setButtonText(2, getString(R.string.common_known))
                                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int button, TipsDialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show(getFragmentManager(), TipsDialog.TAG);
                    }
                }
            } else if (event.id == deleteHomeReqId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.home_manager_move_device_success));
                    // Both steps are done, so the stack is cleared back to the home browse screen.
                    HomeManagerHomeBrowseActivity.launchClearTask(HomeManagerMoveDevChooseRoomActivity.this);
                } else {
                    // For this code the home list is reloaded and the move is sent again; its
                    // success reply then retries the delete through the branch above.
                    if(event.lparam == -83020){
                        // Reload the data and move the devices again
                        loadData();
                        moveDevices();
                    }else{
                        showToast(appContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };


    /**
     * Sends one move request with the uuid of every device in outHome.deviceList, for example
     * three uuids for three devices, targeting inHomeId and the selected room. It does nothing and
     * shows no message when no room is selected.
     */
    private void moveDevices(){
        RoomBean room = ((RoomListAdapter) adapter).getSelectedRoom();
        if (room == null) return;
        showLoading(getString(R.string.common_saving));
        ArrayList<String> devIdArray = new ArrayList<>();
        for (DeviceBean dev : outHome.deviceList) {
            devIdArray.add(dev.uuid);
        }
        // The reply is handled in eventHandler under moveDeviceReqId.
        moveDeviceReqId = appContext.cloudReqMoveDevice(devIdArray, inHomeId, room.id);
    }

    //***************************Click Listener**************************
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.title_bar_right_tv:
                // The prompt includes the out home's name, or an empty string if that home was not
                // resolved; only button 2 (confirm) starts the move.
                TipsDialog.newInstance(String.format(getString(R.string.home_manager_delete_home_move_device_final_tip), outHome == null ? "" : outHome.name), null, false, false)
                        .setButtonText(1, getString(R.string.common_cancel))
                        .setButtonText(2, getString(R.string.common_confirm))
                        .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int button, TipsDialog dialog) {
                                dialog.dismiss();
                                if (button == 2) {
                                    moveDevices();
                                }
                            }
                        }).show(getFragmentManager(), TipsDialog.TAG);
                break;
            default:
                break;
        }
    }

    //***************************LifeCycle*******************************
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extra keys must match the ones written in start().
        outHomeId = getIntent().getStringExtra("home_manager_home_out_id");
        inHomeId = getIntent().getStringExtra("home_manager_home_in_id");
        // Paired with unregisterEventListener in onDestroy, so no replies reach the handler after
        // the screen is destroyed.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new RoomListAdapter();
    }

    @Override
    protected void loadData() {
        places = appContext.getHomeList(true);
        deviceList = appContext.getDeviceList(true);
        // The loop does not stop at the first match, so the last home with a matching id wins for
        // each field.
        for (HomeBean home : places) {
            if (home.id.equals(inHomeId)) {
                inHome = home;
            }
            if (home.id.equals(outHomeId)) {
                outHome = home;
            }
        }
        titleBar.setLeftBackIcon(this);
        titleBar.setRightText(getString(R.string.common_finish), getResources().getColor(R.color.text_blue_dark), this);
        titleBar.setCenterText(getString(R.string.home_manager_move_device));
        // The prompt and the receiving home's name are joined by "\n\r" onto two lines.
        chooseText.setText(getString(R.string.home_manager_choose_move_in_room).concat("\n\r").concat(inHome.name));
        // The adapter reads inHome.roomList directly, so it is redrawn after inHome is resolved.
        adapter.notifyDataSetChanged();
    }

    //*****************************Activity***************************
    public static void start(Context context, String out, String in) {
        // The parameter order is out then in, while the extras are written in the reverse order.
        Intent intent = new Intent(context, HomeManagerMoveDevChooseRoomActivity.class);
        intent.putExtra("home_manager_home_in_id", in);
        intent.putExtra("home_manager_home_out_id", out);
        context.startActivity(intent);
    }

    //*****************************Adapter*******************************
    protected class RoomListAdapter extends AdapterModes<RoomListAdapter.RoomViewHolder> {

        /**
         * -1 means no room is chosen; getSelectedRoom then returns null, which makes moveDevices a
         * no-op.
         */
        private int selectedIndex = -1;

        @Override
        protected void onBindItemViewHolder(RoomViewHolder holder, int position) {
            // Row positions map one to one onto inHome.roomList.
            RoomBean room = inHome.roomList.get(position);
            holder.roomIconIv.setImageResource(LinkageDisplayUtils.getRoomIconRes(room.iconType, false));
            holder.roomNameTv.setText(room.name);
            holder.roomChildCountTv.setText(String.format(getString(R.string.home_manager_device_count),
                    room.hasDevice() ? room.deviceList.size() : 0));
            // The arrow view shows a checkbox selector, so its selected state marks the chosen
            // room.
            holder.roomArrowIv.setSelected(position == selectedIndex);
        }

        @Override
        public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RoomViewHolder holder = new RoomViewHolder(LayoutInflater.from(HomeManagerMoveDevChooseRoomActivity.this).inflate(R.layout.list_item_home_manager_browse, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the row's current position is
                    // used, not the position it had when bound.
                    RoomListAdapter.this.onItemSelected(holder, holder.getAdapterPosition(), true);
                }
            });
            return holder;
        }

        @Override
        protected void onItemSelected(RoomViewHolder holder, int position, boolean notify) {
            // Choosing a new row redraws only the old and new rows; for example, with 1 selected,
            // tapping 3 refreshes rows 1 and 3. Tapping the selected row again does nothing, so a
            // choice cannot be cleared.
            if (selectedIndex != position) {
                int oldSelectIndex = selectedIndex;
                selectedIndex = position;
                this.notifyItemChanged(oldSelectIndex);
                this.notifyItemChanged(selectedIndex);
            }
        }

        @Override
        public int getItemCount() {
            return inHome.roomList.size();
        }

        @Override
        protected boolean isItemSelectable(int position) {
            return true;
        }

        class RoomViewHolder extends RecyclerView.ViewHolder {
            TextView roomNameTv;
            TextView roomChildCountTv;
            ImageView roomIconIv;
            ImageView roomArrowIv;

            public RoomViewHolder(View itemView) {
                super(itemView);
                roomNameTv = (TextView) itemView.findViewById(R.id.item_home_browse_name_tv);
                roomChildCountTv = (TextView) itemView.findViewById(R.id.item_home_browse_child_tv);
                roomIconIv = (ImageView) itemView.findViewById(R.id.item_home_browse_iv);
                roomArrowIv = (ImageView) itemView.findViewById(R.id.item_arrow_iv);
                // This reuses the browse row layout but swaps the arrow image for a checkbox
                // selector.
                roomArrowIv.setImageResource(R.drawable.selector_link_checkbox);
            }
        }

        public RoomBean getSelectedRoom() {
            if (selectedIndex == -1) {
                return null;
            } else {
                // The index refers to inHome.roomList as it was when the row was tapped.
                return inHome.roomList.get(selectedIndex);
            }

        }

    }
}
