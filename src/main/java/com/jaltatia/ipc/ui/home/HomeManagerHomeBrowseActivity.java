/*
 * Lists the user's homes and lets them open a home's rooms, add a home (capped at 8), or delete
 * one through a long-press menu. homeList is read from appContext on creation and read again after
 * a successful create result or delete event. Each of those reloads is followed by
 * adapter.notifyDataSetChanged, so bound positions keep matching the list. Deleting is a chain:
 * long press opens DeleteItemPopup, its delete button opens one of three tip dialogs chosen by the
 * home's state, and only the deletable case sends a cloud request. The result of that request
 * comes back as an app event matched by request id. The event listener is registered in onCreate
 * and removed in onDestroy.
 */
package com.jaltatia.ipc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.ui.common.DeleteItemPopup;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class HomeManagerHomeBrowseActivity extends BaseHomeManagerActivity implements View.OnClickListener {

    /**
     * Replaced as a whole on every reload; list positions handed to bindItem, the popup and the
     * dialogs index straight into it, so the adapter must be notified after each replacement.
     */
    private ArrayList<HomeBean> homeList;

    /**
     * CLEAR_TOP with SINGLE_TOP finishes any activities stacked above an existing instance and
     * reuses that instance instead of pushing a second copy.
     */
    public static void launchClearTask(Context context) {
        Intent intent = new Intent(context, HomeManagerHomeBrowseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, HomeManagerHomeBrowseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        homeList = appContext.getHomeList(true);
        appContext.registerEventListener(appEventHandler);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.light_gray_5;
    }


    @Override
    protected int getListItemCount() {
        return homeList.size();
    }

    @Override
    protected void setupViews() {
        titleView.setText(getResources().getString(R.string.home_manager));
        addButton.setText(getResources().getString(R.string.home_manager_add_home));
        addButton.setOnClickListener(this);
        titleBar.setLeftBackIcon(this);
    }

    /**
     * Only swaps in a fresh list and does not notify the adapter; the redraw happens in
     * refreshTitle, which calls notifyDataSetChanged.
     */
    @Override
    public void refreshList() {
        homeList = appContext.getHomeList(true);
    }

    @Override
    public void refreshTitle() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_manager_browse_add_btn) {
            // The limit of 8 is checked here before the create screen opens, and the same 8 fills
            // the tip's number placeholder.
            if (homeList.size() >= 8) {
                showToast(String.format(getString(R.string.home_manager_home_num_exceed_tip), 8));
            } else {
                // Started for result with request code 8; the outcome is handled in
                // onActivityResult.
                HomeManagerHomeRenameActivity.startCreate(this);
            }
        } else if (id == R.id.title_bar_left_back_iv) {
            finish();
        }
    }

    @Override
    protected void bindItem(HomeManagerAdapter.BrowseViewHolder holder, final int position) {
        // Both listeners capture the bound position, which stays valid because every change to
        // homeList here is followed by a full notifyDataSetChanged.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeManagerRoomBrowseActivity.startForHome(HomeManagerHomeBrowseActivity.this, homeList.get(position).id);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(v, position);
                return true;
            }
        });
        HomeBean home = homeList.get(position);
        holder.iconView.setImageResource(R.drawable.home_set_blue);
        holder.nameView.setText(home.name);
        holder.childView.setText(LinkageDisplayUtils.getHomeSummary(this, home));
    }

    private void showItemMenu(View view, final int position) {
        // The popup is placed at the last recorded raw touch point, and the activity itself
        // receives its dismissal.
        interceptTouches = true;
        final DeleteItemPopup popup = new DeleteItemPopup(this, R.layout.dialog_delete_item, view, (int) touchRawX, (int) touchRawY);
        popup.setOnDismissListener(this);
        popup.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the dialog opens, so only one of them is shown at a
                // time.
                popup.dismiss();
                showDeleteDialog(position);
            }
        });
    }

    /**
     * The dialog is chosen in this order. A default home can only be acknowledged. A home with
     * devices offers moving them first. Any other home offers a confirm-delete, and only this last
     * case reaches deleteHome.
     */
    private void showDeleteDialog(final int position) {
        final HomeBean home = homeList.get(position);

        if (home.isDefaultHome()){
            showTipsDialog(getString(R.string.home_manager_delete_dialog_home_only_one), null, getString(R.string.common_known), null, new TipsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, TipsDialog dialog) {
                    // Button 2 carries the acknowledge text set through showTipsDialog's confirm
                    // slot.
                    if (which == 2) {
                        dialog.dismiss();
                    }
                }
            });
        } else if (home.deviceList != null && home.deviceList.size() > 0) {
            showTipsDialog(String.format(getString(R.string.home_manager_delete_dialog_has_device), home.deviceList.size()), null,
                    getString(R.string.home_manager_move_device), getString(R.string.common_cancel), new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            // Button 1 is cancel and button 2 is the action, matching the slots
                            // set in showTipsDialog.
                            if (which == 1) {
                                dialog.dismiss();
                            } else if (which == 2) {
                                // With exactly two homes the other one is the only possible
                                // target, so the home picker is skipped. For example, deleting
                                // position 0 moves devices into homeList.get(1), and deleting
                                // position 1 moves them into homeList.get(0).
                                if(homeList.size() == 2) {
                                    String targetHomeId = (position == 0) ? homeList.get(1).id : homeList.get(0).id;
                                    HomeManagerMoveDevChooseRoomActivity.start(HomeManagerHomeBrowseActivity.this, home.id, targetHomeId);
                                } else {
                                    HomeManagerMoveDevChooseHomeActivity.launch(HomeManagerHomeBrowseActivity.this, home.id);
                                }
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            showTipsDialog(getString(R.string.home_manager_delete_dialog_info), null,
                    getString(R.string.common_delete), getString(R.string.common_cancel), new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            if (which == 1) {
                                dialog.dismiss();
                            } else if (which == 2) {
                                deleteHome(position);
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches startCreate, and result 1 is what the rename screen sets after a
        // successful add, with the new name in "setting_deviceName".
        if (requestCode == 8) {
            if (resultCode == 1) {
                homeList = appContext.getHomeList(true);
                adapter.notifyDataSetChanged();

                TipsDialog.newInstance(getResources().getString(R.string.home_manager_create_room_success_title,
                        data.getStringExtra("setting_deviceName")),
                        getResources().getString(R.string.home_manager_create_room_success_content), false, false)
                        .setButtonText(1, getResources().getString(R.string.common_not_add_for_now))
                        .setButtonTextWithColor(2, getResources().getString(R.string.common_go_to_add), R.color.text_blue_dark)
                        .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, TipsDialog dialog) {
                                dialog.dismiss();
                                if (which == 2) {
                                    // Uses the last entry of the list that was just reloaded as
                                    // the home to add rooms to.
                                    HomeManagerRoomAddActivity.startAddRoom(HomeManagerHomeBrowseActivity.this, homeList.get(homeList.size() - 1).id, true);
                                }
                            }
                        }).show(getFragmentManager(), TipsDialog.TAG);
            }
        }

    }

    /**
     * Button 2 gets confirmText and button 1 gets cancelText. An empty or null text leaves that
     * button as TipsDialog sets it, and a null listener installs none.
     */
    private void showTipsDialog(String title, String content, String confirmText, String cancelText, TipsDialog.OnButtonClickListener listener) {
        TipsDialog dialog = TipsDialog.newInstance(title, content, false, false);
        if (!TextUtils.isEmpty(confirmText)) {
            dialog.setButtonText(2, confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setButtonText(1, cancelText);
        }
        if (listener != null) {
            dialog.setButtonClickListener(listener);
        }
        dialog.show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Holds the id returned by the latest delete request; a negative value means the request was
     * not issued, so no loading indicator is shown.
     */
    private int deleteRequestId;

    private void deleteHome(int position) {
        HomeBean home = homeList.get(position);
        deleteRequestId = appContext.cloudReqDeleteHomeGroup(home.id);
        if (deleteRequestId < 0) {
            showToast(getString(R.string.album_delete_fail));
        } else {
            showLoading(getString(R.string.devicegroup_deleting));
        }
    }

    /**
     * Only the event carrying the latest delete request id is handled; param0 of zero means
     * success, and any other value keeps the current list.
     */
    protected void onAppEvent(IPCAppEvent.AppEvent event) {
        if (event.id == deleteRequestId) {
            dismissLoading();
            if (event.param0 != 0) {
                showToast(getString(R.string.album_delete_fail));
            } else {
                showToast(getString(R.string.common_delete_success));
                homeList = appContext.getHomeList(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Initialized with the instance, so it already exists when onCreate registers it.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            onAppEvent(event);
        }
    };
}
