/*
 * Builds or edits a linkage held in linkageBean. A linkage has a trigger, linkageIfBean, whose
 * type 1 carries an hour, a minute and week days and whose type 2 carries a list of device IF
 * actions. It also has a list of device actions, linkageThenBean.actionList. onCreate loads data
 * from SHAppContext, builds the title bar and list, then replaces linkageBean with the stored one
 * when the intent carries a linkage id. Adapter callbacks, dialogs and onActivityResult then edit
 * the bean, keeping three index-aligned lists (selectedUuids, actionList, detailItems) and the
 * adapter rows in step. Saving either sends reqAddOrUpdateLinkage and waits for the matching event
 * in appEventHandler, or, for a new linkage, hands off to the naming screen and reacts to its
 * result.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.Logger;

import app.linkage.ui.LinkageDetailAdapter;
import linkage.display.LinkageDisplayUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageDetailItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageJNI;
import com.jaltatia.ipc.entity.linkage.LinkageThenBean;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class LinkAddOrEditActivity extends BaseActivity implements LinkageDetailAdapter.ActionListener {

    public static final String TAG = LinkAddOrEditActivity.class.getSimpleName();
    private SHAppContext appContext;
    private LinkageJNI linkageJni;
    /**
     * Device uuids in the same order as actionList and detailItems, so index i in each of the
     * three lists refers to the same device, and removals use that shared index.
     */
    protected ArrayList<String> selectedUuids = new ArrayList<>();
    protected ArrayList<HomeBean> homeList;
    protected ArrayList<SHDevBean> deviceList;
    /**
     * Row models passed to the adapter; every add, replace or remove here is mirrored by the
     * matching adapter call with the same index.
     */
    List<LinkageDetailItemBean> detailItems = new ArrayList<>();


    /**
     * Starts blank in create mode and is replaced by the stored bean when editing or when a save
     * failure reloads it from a native pointer.
     */
    protected LinkageItemBean linkageBean = new LinkageItemBean();
    /**
     * Id returned by the last reqAddOrUpdateLinkage call; appEventHandler ignores any event whose
     * id differs.
     */
    private int pendingRequestId;
    private LinkageDetailAdapter adapter;
    /**
     * Current trigger type, -1 until the user picks one; checkBeforeSave refuses to continue while
     * it is -1.
     */
    private int linkageType = -1;

    private TitleBar titleBar;
    private TextView nameTextView;
    private RecyclerView recyclerView;
    private View removeDeviceLayout;
    private TextView testLinkTextView;


    private final static int DEFAULT_WEEK_BITS = 0;
    private final static int DEFAULT_HOUR = 12;
    private final static int DEFAULT_MINUTE = 0;

    /**
     * Mirrors the save button's enabled state and also decides whether back asks before
     * discarding.
     */
    private boolean isEditable = true;

    /**
     * Handles only the result of the pending save. param0 0 is success, and lparam then holds the
     * saved linkage id that is opened in the detail screen; any other param0 lets lparam choose a
     * recovery dialog or message.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == pendingRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_save_success));
                    LinkageDetailActivity.startWithToast(LinkAddOrEditActivity.this, event.lparam, getString(R.string.common_save_success));
                    finish();
                } else {
                    // For this code, button 2 clears linkageId to 0 and sends the same bean again;
                    // any other button just closes the dialog.
                    if (event.lparam == -83019L) {
                        TipsDialog.newInstance(getString(R.string.linkage_detail_no_exist),
                            getString(R.string.linkage_save_as_new), false, false)
                            .setButtonText(1, getString(R.string.linkage_not_save))
                            .setButtonText(2, getString(R.string.linkage_save_as_new_linkage))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, TipsDialog dialog) {
                                    dialog.dismiss();
                                    if (which == 2) {
                                        linkageBean.linkageId = 0;
                                        showLoading(null);
                                        pendingRequestId = appContext.reqAddOrUpdateLinkage(linkageBean, linkageJni.getJniPointer(), false);
                                    }
                                }
                            })
                            .show(getFragmentManager(), TipsDialog.TAG);
                    } else if (event.lparam == -83021L) {
                        // Shows the 256 limit; any button returns to MainActivity with 1 and true,
                        // leaving the edits unsaved.
                        TipsDialog.newInstance(getString(R.string.linkage_max_num, 256),
                            getString(R.string.linkage_delete_useless), false, false)
                            .setButtonTextWithColor(2, getString(R.string.linkage_back_list), R.color.text_blue_dark)
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, TipsDialog dialog) {
                                    dialog.dismiss();
                                    MainActivity.startMainTabRefresh(LinkAddOrEditActivity.this, 1, true);
                                }
                            }).show(getFragmentManager(), TipsDialog.TAG);
                    } else if (event.lparam == -83017L) {
                        showDeviceDeletedDialog();
                    } else if (event.lparam == -83044L) {
                        showKeyConflictDialog();
                    } else if (event.lparam == -83024L) {
                        // Reloads the bean from the native pointer and marks the rows whose
                        // actions failed.
                        applyFailedActions(linkageJni.getJniPointer());
                    } else if (event.lparam == -15L) {
                        showToast(getString(R.string.common_network_tip));
                    } else {
                        // Remaining codes show the message mapped from param1; one of them also
                        // refetches devices so the adapter lists current ones.
                        showToast(appContext.getErrorMessage(event.param1));
                        if (event.lparam == -20571L) {
                            refreshDeviceList();
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the remove-device area only once the adapter has rows, and enables the test button
     * only when isAllActionsValid. It tolerates a null adapter, which is the case when
     * initRecyclerView first calls it.
     */
    private void refreshBottomState() {
        removeDeviceLayout.setVisibility(adapter != null && adapter.hasItems() ? View.VISIBLE : View.GONE);
        testLinkTextView.setEnabled(isAllActionsValid());
    }

    /**
     * Re-edit reloads the bean from the JNI pointer; loadLinkageByPointer then drops the failed
     * actions, and the trigger too if its device failed.
     */
    private void showDeviceDeletedDialog() {
        TipsDialog.newInstance(getString(R.string.linkage_reedit_for_device_deleted), null, false, false)
            .setButtonText(2, getString(R.string.common_reedit))
            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, TipsDialog dialog) {
                    dialog.dismiss();
                    loadLinkageByPointer(linkageJni.getJniPointer());
                }
            }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Builds the message from the first trigger action, whose resource string must parse as an
     * int. The matching resource of that device chooses the text: its name when resType is 1,
     * otherwise the adapter's trigger summary. With no match the message stays empty. Confirming
     * resubmits with the last argument true instead of false.
     */
    private void showKeyConflictDialog() {
        int resourceId = Integer.parseInt(linkageBean.linkageIfBean.listIFAction.get(0).resource);
        String message = "";
        for (SHDevResourceBean resource : appContext.getDeviceByUuid(linkageBean.linkageIfBean.listIFAction.get(0).uuid).resList) {
            if (resource.id == resourceId) {
                message = resource.resType == 1 ? String.format(getString(R.string.linkage_key_conflict_force_cover_single_click), resource.name)
                    : String.format(getString(R.string.linkage_key_conflict_force_cover_trigger), adapter.getIfSummary());
            }
        }
        TipsDialog.newInstance(message, null, true, false)
            .setButtonTextWithColor(2, getString(R.string.linkage_dialog_button_cover), R.color.linkage_button_cover)
            .setButtonText(1, getString(R.string.common_cancel))
            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, TipsDialog dialog) {
                    dialog.dismiss();
                    if (which == 2) {
                        showLoading(getString(R.string.common_saving));
                        pendingRequestId = appContext.reqAddOrUpdateLinkage(linkageBean, linkageJni.getJniPointer(), true);
                    }
                }
            }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Edits the timed trigger's hour and minute; the seconds wheel is fixed at 0 and not editable.
     * Returns early while no trigger bean exists.
     */
    private void showTimePickerDialog() {
        if (linkageBean.linkageIfBean == null) {
            return;
        }

        WheelDataSource entry = new WheelDataSource.Builder(this)
            .addWheel(WheelDataSource.HOURS, linkageBean.linkageIfBean.iHour, true, true)
            .addWheel(WheelDataSource.MINUTES, linkageBean.linkageIfBean.iMinute, true, true)
            .addWheel(WheelDataSource.SECONDS, 0, false, false)
            .setTitle(getString(R.string.linkage_timing_trigger_time))
            .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                @Override
                public void onConfirm(String... args) {
                    // The trigger bean is reassigned elsewhere in this class, so it is checked
                    // again at confirm time.
                    if (linkageBean.linkageIfBean != null) {
                        // args[0] is the hour and args[1] the minute, parsed as ints; for example
                        // "08" becomes 8.
                        linkageBean.linkageIfBean.iHour = Integer.parseInt(args[0]);
                        linkageBean.linkageIfBean.iMinute = Integer.parseInt(args[1]);
                        adapter.setIfBean(linkageBean.linkageIfBean);
                        setSaveEnabled(true);
                    }
                }

                @Override
                public void onCancel() {
                }
            }).build();
        // With the divider and cancel button hidden, the dialog closes by confirm, back or a touch
        // outside.
        entry.findViewById(R.id.time_picker_dialog_divider_view).setVisibility(View.GONE);
        entry.findViewById(R.id.wheel_picker_cancel).setVisibility(View.GONE);
        ((WheelPicker) entry.findViewById(R.id.wheelpicker_hour)).setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        ((WheelPicker) entry.findViewById(R.id.wheelpicker_min)).setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        entry.findViewById(R.id.time_picker_dialog_title_view).setBackgroundResource(R.drawable.bg_titlebar_round);
        Window window = entry.getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_titlebar_round);
        entry.setCancelable(true);
        entry.setCanceledOnTouchOutside(true);
        entry.showDialog();
    }

    /**
     * Must run first in onCreate, because later steps read appContext, deviceList and the empty
     * trigger and action holders. actionList itself stays null until something creates it. The
     * handler registered here is unregistered in onDestroy.
     */
    private void initData() {
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        homeList = appContext.getHomeList(true);
        deviceList = appContext.getDeviceList(true);
        linkageJni = new LinkageJNI();
        linkageBean.linkageThenBean = new LinkageThenBean();
        linkageBean.linkageIfBean = new LinkageIfBean();
        // ifType starts at -1, the same unset value as linkageType.
        linkageBean.linkageIfBean.ifType = linkageType;
    }

    private void loadLinkageFromIntent() {
        // The extra defaults to -1, which means create mode and keeps the blank bean.
        long linkageId = getIntent().getLongExtra("LINKAGE_ARGS_LINKAGE_ID", -1);

        if (linkageId == -1) {
            return;
        }

        linkageBean = appContext.getLinkageById(linkageId);
        // A negative id on the returned bean is treated as missing: a toast is shown and the
        // screen closes.
        if (linkageBean.linkageId < 0) {
            showToast(getString(R.string.linkage_no_exist));
            finish();
        } else {

            // In edit mode the right button reads save instead of next step.
            titleBar.setRightText(getString(R.string.common_save), this);
            nameTextView.setText(linkageBean.linkageName);
            adapter.setIfBean(linkageBean.linkageIfBean);

            linkageType = linkageBean.linkageType;
            // effectType 2 rebuilds the actions from every device of the last home instead of the
            // stored list. Otherwise the stored actions are shown and save stays off until
            // something changes, which also makes back close without asking.
            if (linkageBean.effectType == 2) {
                loadAllDeviceActions();
            } else {
                loadExistingActions();
                setSaveEnabled(false);
            }

            refreshBottomState();
        }
    }

    /*
     * 为最后一个家庭的全部设备生成动作
     * */
    private void loadAllDeviceActions() {
        // Discards any stored actions and requires homeList to be non-empty. A device only becomes
        // an action if addDeviceAction finds qualifying resources.
        linkageBean.linkageThenBean.actionList = new ArrayList<>();
        for (DeviceBean deviceBean : homeList.get(homeList.size() - 1).deviceList) {
            addDeviceAction(deviceBean.uuid);
        }
        adapter.addItems(detailItems);
    }

    /**
     * 显示原有的devices
     */
    private void loadExistingActions() {
        // actionList already holds these actions, so only the uuid and row lists are filled, which
        // keeps the three lists aligned.
        for (LinkageActionBean linkageAction : linkageBean.linkageThenBean.actionList) {
            selectedUuids.add(linkageAction.uuid);
            addDetailItem(linkageAction);
        }
        adapter.addItems(detailItems);
    }

    /**
     * Left shows cancel and right shows next step; both clicks reach onClick, which routes them by
     * view id.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar_link_create);
        titleBar.setBarColor(ContextCompat.getColor(this, R.color.transparent));
        titleBar.setDividerVisible(View.GONE);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.getLeftTv().setTextColor(getResources().getColorStateList(R.color.selector_link_text_black));
        titleBar.setRightText(getString(R.string.common_next_step), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));
        nameTextView = (TextView) findViewById(R.id.tv_linkage_name);
        nameTextView.setText(getString(R.string.linkage_add_new));
    }

    /**
     * Must run after initData, because the adapter takes deviceList and the initial trigger bean.
     * refreshBottomState runs here while adapter is still null, which hides the remove area.
     */
    private void initRecyclerView() {

        removeDeviceLayout = findViewById(R.id.layout_remove_device);
        testLinkTextView = findViewById(R.id.tv_test_link);
        testLinkTextView.setOnClickListener(this);
        refreshBottomState();

        recyclerView = findViewById(R.id.recyclerview_create_linkage);
        adapter = new LinkageDetailAdapter(this, deviceList, linkageBean.linkageIfBean, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Valid means at least one action, and every action has at least one enabled attribute. For
     * example, actions with [enabled] and [disabled, enabled] pass, while any action with an empty
     * or null list fails.
     */
    private boolean isAllActionsValid() {
        boolean isValid = true;
        if (linkageBean.linkageThenBean.actionList == null || linkageBean.linkageThenBean.actionList.size() == 0) {
            isValid = false;
        } else {
            int totalCount = linkageBean.linkageThenBean.actionList.size();
            for (int i = 0; i < totalCount; i++) {
                LinkageActionBean linkageAction = linkageBean.linkageThenBean.actionList.get(i);
                if (linkageAction.listAttribute == null || linkageAction.listAttribute.size() == 0) {
                    isValid = false;
                    break;
                } else {
                    boolean oneEnabled = false;
                    for (LinkageActionBean.ActionAttribute attribute : linkageAction.listAttribute) {
                        if (attribute.enable) {
                            oneEnabled = true;
                        }
                    }
                    if (!oneEnabled) {
                        isValid = false;
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Checks run in order: a trigger is chosen, a type 2 trigger has IF actions, at least one
     * device is selected, then every action has an enabled attribute. Each of the first three
     * shows one dialog and returns false. The last marks every bad row selectable and scrolls to
     * the first one.
     */
    private boolean checkBeforeSave() {
        if (linkageType == -1) {
            TipsDialog.newInstance(getString(R.string.linkage_select_trigger_please), null, false, false)
                .setButtonText(2, getString(R.string.common_confirm)).show(getFragmentManager(), TAG);
            return false;
        }

        if (linkageType == 2) {
            if (linkageBean.linkageIfBean.listIFAction == null || linkageBean.linkageIfBean.listIFAction.isEmpty()) {
                TipsDialog.newInstance(getString(R.string.linkage_select_trigger_please), null, false, false)
                    .setButtonText(2, getString(R.string.common_confirm)).show(getFragmentManager(), TAG);
                return false;
            }
        }

        if (selectedUuids == null || selectedUuids.size() == 0) {
            TipsDialog.newInstance(getString(R.string.linkage_select_one_device), null, false, false)
                .setButtonText(2, getString(R.string.common_confirm)).show(getFragmentManager(), TAG);
            return false;
        }

        int scrollTo = -1;
        int endPos = linkageBean.linkageThenBean.actionList.size();
        for (int i = 0; i < endPos; i++) {
            LinkageActionBean linkageAction = linkageBean.linkageThenBean.actionList.get(i);
            if (linkageAction.listAttribute == null || linkageAction.listAttribute.size() == 0) {
                adapter.setSelectable(true);
                adapter.refreshItem(i);
                // The first bad action's index plus 3 becomes the scroll target and later ones
                // keep it; for example, bad actions at 1 and 4 scroll to position 4.
                scrollTo = scrollTo == -1 ? i + 3 : scrollTo;
            } else {
                boolean oneEnabled = false;
                for (LinkageActionBean.ActionAttribute attribute : linkageAction.listAttribute) {
                    if (attribute.enable) {
                        oneEnabled = true;
                    }
                }
                if (!oneEnabled) {
                    adapter.setSelectable(true);
                    adapter.refreshItem(i);
                    scrollTo = scrollTo == -1 ? i + 3 : scrollTo;
                }
            }
        }
        if (scrollTo != -1) {
            scrollToPosition(scrollTo);
            return false;
        }
        return true;
    }

    /**
     * Refetches devices and hands them to the adapter; adapter is null only before
     * initRecyclerView.
     */
    private void refreshDeviceList() {
        deviceList = appContext.getDeviceList(true);
        if (adapter != null) {
            adapter.setDevices(deviceList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the slide-down exit that matches the slide-in used by both start methods.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 设置周期
                case 1:
                    int weekBits = data.getIntExtra("LINKAGE_ARGS_WEEK_BITS", DEFAULT_WEEK_BITS);
                    linkageBean.linkageIfBean.listIfDay = LinkageDisplayUtils.toWeekDayList(weekBits);
                    // weekBits 0 gives repeat type 0 and 127 gives 1; any other mask, such as 5,
                    // gives 2. Choosing days also switches the trigger to type 1.
                    linkageBean.linkageIfBean.ifRepeatType = weekBits == 0 ?
                        0 : (weekBits == 127 ? 1 : 2);
                    linkageType = linkageBean.linkageType = 1;
                    linkageBean.linkageIfBean.ifType = linkageType;
                    adapter.setIfBean(linkageBean.linkageIfBean);
                    setSaveEnabled(true);
                    break;
                // 选择触发条件
                case 2:
                case 6:
                    ArrayList<LinkageIfBean.IFAction> keyList = (ArrayList<LinkageIfBean.IFAction>) data.getSerializableExtra("LINKAGE_ARGS_KEY_LIST");
                    // A missing list leaves the trigger unchanged; otherwise the trigger becomes
                    // type 2 with the returned keys.
                    if (keyList != null) {
                        linkageType = linkageBean.linkageType = 2;
                        linkageBean.linkageIfBean.ifType = linkageType;
                        linkageBean.linkageIfBean.listIFAction = keyList;
                        adapter.setIfBean(linkageBean.linkageIfBean);
                        setSaveEnabled(true);
                    }
                    break;
                // 选好设备后设置属性状态
                case 3:
                    String uuid = data.getStringExtra("LINKAGE_ARGS_SET_STATUS");
                    LinkageActionBean linkageAction = (LinkageActionBean) data.getSerializableExtra("LINKAGE_ARGS_SET_ATTR");

                    // A device that is already selected has its action and row replaced at the
                    // same index. A new device is appended to all three aligned lists and to the
                    // adapter.
                    if (selectedUuids.contains(uuid)) {
                        for (int i = 0; i < selectedUuids.size(); i++) {
                            String currentUuid = selectedUuids.get(i);
                            if (currentUuid.equals(uuid)) {
                                linkageBean.linkageThenBean.actionList.set(i, linkageAction);
                                updateDetailItem(linkageAction, i);
                                adapter.replaceItem(i, detailItems.get(i));
                            }
                        }
                    } else {
                        selectedUuids.add(uuid);
                        linkageBean.linkageThenBean.actionList.add(linkageAction);
                        addDetailItem(linkageAction);
                        adapter.addItem(detailItems.get(detailItems.size() - 1));
                        refreshBottomState();
                    }
                    break;
                // 设置名称
                case 4:
                    long linkageId = data.getLongExtra("LINKAGE_ARGS_LINKAGE_ID", -1);
                    boolean exceedLimited = data.getBooleanExtra("LINKAGE_ARGS_LINKAGE_EXCEED_LIMITED", false);
                    boolean deviceDeleted = data.getBooleanExtra("LINKAGE_ARGS_LINKAGE_DEVICE_DELETED", false);
                    // A positive id means the naming screen saved. Otherwise the failure flags
                    // come with a native pointer, and a 0 pointer ends handling.
                    if (linkageId > 0) {
                        LinkageDetailActivity.startWithToast(this, linkageId, getString(R.string.common_save_success));
                        finish();
                    } else if (exceedLimited) {
                        long lPointer = data.getLongExtra("LINKAGE_ARGS_LINKAGE_POINTER", 0);
                        if (lPointer == 0) {
                            return;
                        }
                        applyFailedActions(lPointer);
                    } else if (deviceDeleted) {
                        long lPointer = data.getLongExtra("LINKAGE_ARGS_LINKAGE_POINTER", 0);
                        if (lPointer == 0) {
                            return;
                        }
                        loadLinkageByPointer(lPointer);
                    }
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // With nothing changed, back closes at once; otherwise only button 2 of the confirm dialog
        // discards the edits.
        if (!isEditable) {
            finish();
            return;
        } else {
            TipsDialog.newInstance(getString(R.string.linkage_confirm_abandon_edit), null, false, false)
                .setButtonTextWithColor(2, getString(R.string.common_abandon_edit), R.color.dialog_warn)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            finish();
                        }
                    }
                }).show(getFragmentManager(), TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                onBackPressed();
                break;
            // Validates first. It then saves directly when linkageId is positive. For a new
            // linkage it defaults the name to the trigger summary and opens the naming screen with
            // request code 4, whose result returns to onActivityResult.
            case R.id.title_bar_right_tv:

                refreshBottomState();
                if (!checkBeforeSave()) {
                    return;
                }

                if (linkageBean.linkageId > 0) {
                    showLoading(null);
                    pendingRequestId = appContext.reqAddOrUpdateLinkage(linkageBean, linkageJni.getJniPointer(), false);
                } else {
                    linkageBean.linkageName = adapter.getIfSummary();
                    LinkSetNameActivity.start(this, linkageBean, 4);
                }
                break;
            case R.id.tv_test_link:
                refreshBottomState();
                // 直接测试，不进行合法性检查
                LinkageTestActivity.start(this, linkageBean);
                break;
            default:
                Logger.info(TAG, "default proccess");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create);
        // Order matters: initData supplies data for the views, initRecyclerView creates the
        // adapter, and loadLinkageFromIntent then writes into the title bar, name view and
        // adapter.
        initData();
        initTitleBar();
        initRecyclerView();
        loadLinkageFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in initData so later save events no longer reach this
        // screen.
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * The chosen type is passed to applyLinkTypeSelection after the dialog is dismissed.
     */
    public void showLinkTypeSelectDialog() {
        LinkTypeSelectDialog typeSelectDialog = LinkTypeSelectDialog.newInstance();
        typeSelectDialog.setOnTypeSelectListener(new LinkTypeSelectDialog.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(int type, LinkTypeSelectDialog dialog) {
                dialog.dismiss();
                applyLinkTypeSelection(type);
            }
        });
        typeSelectDialog.show(getFragmentManager(), TAG);
    }

    private void setSaveEnabled(boolean enable) {
        isEditable = enable;
        titleBar.getRightText().setEnabled(enable);
    }

    /**
     * Each selection starts a fresh trigger bean. Type 2 only opens device selection, and
     * linkageType keeps its old value until the key list returns in onActivityResult. Type 1
     * starts at 12:00 from the defaults.
     */
    private void applyLinkTypeSelection(int type) {
        setSaveEnabled(true);
        linkageBean.linkageIfBean = new LinkageIfBean();
        switch (type) {
            case 2:
                LinkSelectDialog.with(this)
                    .showDeviceList(0, new ArrayList<String>());
                break;
            case 1:
                linkageType = linkageBean.linkageType = 1;
                linkageBean.linkageIfBean.ifType = linkageType;
                linkageBean.linkageIfBean.iHour = DEFAULT_HOUR;
                linkageBean.linkageIfBean.iMinute = DEFAULT_MINUTE;
                adapter.setIfBean(linkageBean.linkageIfBean);
                break;
            case 0:
                linkageType = linkageBean.linkageType = 0;
                linkageBean.linkageIfBean.ifType = linkageType;
                adapter.setIfBean(linkageBean.linkageIfBean);
                break;
        }
    }

    /**
     * SNAP_TO_START puts the target row at the top. The speed is 20 ms per inch, so at 480 dpi it
     * is about 0.042 ms per pixel.
     */
    private void scrollToPosition(int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 20f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Builds an action for one device. Each attribute of every enabled resource with ioType 1 on
     * an online device is added enabled, with value 1 when the linkage name equals the
     * linkage_home_in string and 0 otherwise. Devices not in deviceList, offline, or without such
     * a resource add nothing. It reads linkageName and appends to actionList, so both must already
     * exist.
     */
    private void addDeviceAction(String deviceUuid) {
        SHDevBean dev = LinkageDisplayUtils.findDeviceByUuid(deviceUuid, deviceList);
        if (dev == null) {
            return;
        }
        boolean isArmMode = linkageBean.linkageName.equals(getString(R.string.linkage_home_in));

        LinkageActionBean linkageAction = new LinkageActionBean();
        linkageAction.uuid = dev.uuid;
        linkageAction.devId = dev.deviceId;

        linkageAction.listAttribute = new ArrayList<>();
        boolean bExistDevRes = false;

        for (SHDevResourceBean res : dev.resList) {
            if (res.ioType == 1 && res.enable && dev.isOnline()) {
                for (SHDevAttrBean attrBean : res.attrList) {
                    LinkageActionBean.ActionAttribute attribute = new LinkageActionBean.ActionAttribute();
                    attribute.iAttrId = attrBean.attrId;
                    attribute.value = String.valueOf(isArmMode ? 1 : 0);
                    attribute.iAction = 0;
                    attribute.resource = String.valueOf(res.id);
                    attribute.enable = true;
                    linkageAction.listAttribute.add(attribute);
                }
                bExistDevRes = true;
            }
        }
        if (bExistDevRes) {
            linkageBean.linkageThenBean.actionList.add(linkageAction);
            selectedUuids.add(dev.uuid);
            addDetailItem(linkageAction);
        }
    }

    @Override
    public void onItemClick(int role) {
        // Any trigger row click opens the type chooser, whatever the role.
        showLinkTypeSelectDialog();
    }

    @Override
    public void onAddActionClick() {
        if (linkageBean.linkageThenBean.actionList == null) {
            linkageBean.linkageThenBean.actionList = new ArrayList<>();
        }
        // Caps the selection at 256 devices; below that, the picker opens in mode 1 with the
        // current uuids.
        if (selectedUuids.size() >= 256) {
            TipsDialog.newInstance(String.format(getString(R.string.linkage_max_devices), 256), null, false, false)
                .setButtonText(2, getString(R.string.common_confirm))
                .show(getFragmentManager(), TAG);
        } else {
            LinkSelectDialog.with(this).showDeviceList(1, selectedUuids);
        }
    }

    /**
     * Appends a device with an empty attribute list, so the action stays invalid and the test
     * button stays disabled until a status is set. A device that is already selected is ignored,
     * which keeps the uuids unique.
     */
    protected void addDevice(@NonNull SHDevBean device) {
        if (selectedUuids.contains(device.uuid)) {
            return;
        }
        adapter.setSelectable(false);
        LinkageActionBean action = new LinkageActionBean();
        action.uuid = device.uuid;
        action.devId = device.deviceId;
        action.listAttribute = new ArrayList<>();
        selectedUuids.add(device.uuid);
        linkageBean.linkageThenBean.actionList.add(action);

        addDetailItem(action);
        adapter.addItem(detailItems.get(detailItems.size() - 1));
        refreshBottomState();
        setSaveEnabled(true);
    }


    /**
     * Create mode: no id extra is sent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LinkAddOrEditActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    /**
     * Edit mode for the given id, read back in loadLinkageFromIntent.
     */
    public static void start(Activity activity, long linkageId) {
        Intent intent = new Intent(activity, LinkAddOrEditActivity.class)
            .putExtra("LINKAGE_ARGS_LINKAGE_ID", linkageId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    // 移除失败列表中设备对应的动作，并清空失败列表
    @Override
    public void onAddIfClick() {
        ArrayList<LinkageActionBean> actionList = linkageBean.linkageThenBean.actionList;
        // Walks the actions from the end, so removing index i never shifts an index still to be
        // visited. The inner break removes each action at most once. Matching is by devId, and the
        // same index leaves all three lists and the adapter.
        for (int i = actionList.size() - 1; i >= 0; i--) {
            for (LinkageActionBean failAction : linkageBean.linkageThenBean.failList) {
                if (!actionList.get(i).devId.equals(failAction.devId)) {
                    continue;
                }
                linkageBean.linkageThenBean.actionList.remove(i);
                detailItems.remove(i);
                selectedUuids.remove(i);
                adapter.removeItem(i);
                break;
            }
        }
        // Emptying the fail list means a second call removes nothing more.
        linkageBean.linkageThenBean.failList.clear();
        refreshBottomState();
    }

    @Override
    public void onRemoveDevice(int position) {
        // Negative positions are ignored. Fail entries for this device are dropped first, counting
        // down through i - 1 so no entry is skipped; the uuid must be read before selectedUuids
        // loses it.
        if (position < 0) {
            return;
        }

        Logger.debug(TAG, "onThenItemRemoveClick: " + position);

        // 移除该设备的失败信息
        ArrayList<LinkageActionBean> failInfo = linkageBean.linkageThenBean.failList;
        if (failInfo != null) {
            // 移除所有该uuid的信息
            for (int i = failInfo.size(); i > 0; i--) {
                if (linkageBean.linkageThenBean.failList.get(i - 1).uuid.equals(selectedUuids.get(position))) {
                    linkageBean.linkageThenBean.failList.remove(i - 1);
                }
            }
        }

        // The same index leaves all three aligned lists and the adapter.
        linkageBean.linkageThenBean.actionList.remove(position);
        selectedUuids.remove(position);
        detailItems.remove(position);
        adapter.removeItem(position);
        refreshBottomState();
        setSaveEnabled(true);
    }

    /**
     * Swaps in the bean from the native pointer and attaches each failed action to the rows with
     * the same uuid. The scroll target is 0 whenever the type 2 trigger device failed; otherwise
     * it is the first matched row plus 3, so a first failed row at 2 gives position 5.
     */
    private void applyFailedActions(long lPointer) {
        linkageBean = appContext.getLinkageBeanByPointer(lPointer);
        int pos = -1;
        for (LinkageActionBean action : linkageBean.linkageThenBean.failList) {
            if (linkageType == 2 &&
                linkageBean.linkageIfBean.listIFAction.get(0).uuid.equals(action.uuid)) {
                pos = 0;
            }
            for (int j = 0; j < detailItems.size(); j++) {
                if (action.uuid.equals(detailItems.get(j).uuid)) {
                    pos = pos == -1 ? j + 3 : pos;
                    detailItems.get(j).failAction = action;
                    adapter.setFailAction(action, j);
                }
            }
        }
        if (pos != -1) {
            scrollToPosition(pos);
        }
    }

    @Override
    public void onIfOptionClick(int role) {
        // Role 1 opens the week picker with the current mask under request code 1. Role 2 needs at
        // least one IF action and reopens selection for the first trigger device. A device of type
        // 14 gets the sensor dialog with up to two IF actions and code 6; other devices get the
        // resource picker with code 2.
        if (role == 1) {
            // 设置周期
            LinkageIfBean ifBean = linkageBean.linkageIfBean;
            LinkWeekRepeatActivity.startForResult(this, LinkageDisplayUtils.toRepeatMask(ifBean.ifRepeatType, ifBean.listIfDay), 1);
        } else if (role == 2) {
            SHDevBean ifDev = appContext.getDeviceByUuid(linkageBean.linkageIfBean.listIFAction.get(0).uuid);
            if (ifDev != null && ifDev.type == 14) {
                int ifActionCount = linkageBean.linkageIfBean.listIFAction.size();
                LinkSelectDialog.with(this).showSensorTrigger(ifDev.deviceId, ifDev.uuid, linkageBean.linkageIfBean.listIFAction.get(0).resource, linkageBean.linkageIfBean.listIFAction.get(0),
                    ifActionCount > 1 ? linkageBean.linkageIfBean.listIFAction.get(1) : null, 6);
            } else {
                LinkSelectDialog.with(this).showResourceSelect(linkageBean.linkageIfBean.listIFAction.get(0).uuid, linkageBean.linkageIfBean.listIFAction.get(0).resource,
                    2);
            }
        }
    }

    /**
     * Home and room names stay null when the device isn't found in a home or room.
     */
    private void addDetailItem(LinkageActionBean linkageAction) {
        HomeBean home = linkageAction == null ? null : appContext.getHomeByDeviceUuid(linkageAction.uuid);
        RoomBean room = home == null ? null : home.getRoomOfDevice(linkageAction.uuid);
        detailItems.add(LinkageDetailItemBean.createLinkageDetailItemBean(linkageAction.uuid, linkageAction, home == null ? null : home.name, room == null ? null : room.name));
    }

    /**
     * Same lookup as addDetailItem, but it replaces the row at position.
     */
    private void updateDetailItem(LinkageActionBean linkageAction, int position) {
        HomeBean home = linkageAction == null ? null : appContext.getHomeByDeviceUuid(linkageAction.uuid);
        RoomBean room = home == null ? null : home.getRoomOfDevice(linkageAction.uuid);
        detailItems.set(position, LinkageDetailItemBean.createLinkageDetailItemBean(linkageAction.uuid, linkageAction, home == null ? null : home.name, room == null ? null : room.name));
    }

    /**
     * Reloads the bean after a failed save and drops the failed actions through onAddIfClick. For
     * a type 2 trigger whose first device appears in the fail list by devId, the trigger keys are
     * cleared first so the user must pick them again.
     */
    private void loadLinkageByPointer(long linkageBeanJniPointer) {
        linkageBean = appContext.getLinkageBeanByPointer(linkageBeanJniPointer);
        // 触发设备在失败列表中时，清空触发条件
        if (linkageType == 2) {
            boolean match = false;
            for (LinkageActionBean linkageAction : linkageBean.linkageThenBean.failList) {
                if (linkageAction.devId.equals(linkageBean.linkageIfBean.listIFAction.get(0).devId)) {
                    match = true;
                    break;
                }
            }
            if (match) {
                linkageBean.linkageIfBean.listIFAction.clear();
                adapter.setIfBean(linkageBean.linkageIfBean);
            }
        }
        onAddIfClick();
    }

    /**
     * @param position   设备列表中的位置
     * @param resourceId 资源id
     */
    private void showSetStatusDialog(int position, int resourceId) {
        CommonDialogBuilder dialogBuilder = CommonDialogBuilder.newInstance();
        int layout = R.layout.dialog_linkage_set_switch_status;

        dialogBuilder.setLayoutId(layout).setViewListener(new SwitchStatusDialogCallback(this, position, resourceId, dialogBuilder)).setDimAmount(0.5f).setShowBottom(true).show(getSupportFragmentManager());
    }

    /**
     * Applies a switch choice to the action at position. Action -1 removes the attribute at
     * attributeIndex, and leaves the list untouched when the index is -1. Any other action updates
     * the existing attribute in place or appends a new one. The attribute gets the resource, value
     * and action, and its attribute id from the first attribute of type 0 on that resource.
     */
    final void setActionAttribute(SHDevBean device, int resourceId, int position, int attributeIndex, int action, int value) {
        if (action == -1) {
            if (attributeIndex != -1) {
                linkageBean.linkageThenBean.actionList.get(position).listAttribute.remove(attributeIndex);
            }
        } else {
            LinkageActionBean.ActionAttribute attribute = attributeIndex == -1 ? new LinkageActionBean.ActionAttribute() : detailItems.get(position).linkageAction.listAttribute.get(attributeIndex);
            attribute.enable = true;
            attribute.resource = String.valueOf(resourceId);
            attribute.value = String.valueOf(value);
            attribute.iAction = action;
            SHDevResourceBean res = device.getResById(resourceId);
            for (SHDevAttrBean attr : res.attrList) {
                if (attr.attrType == 0) {
                    attribute.iAttrId = attr.attrId;
                    break;
                }
            }

            if (attributeIndex == -1) {
                linkageBean.linkageThenBean.actionList.get(position).listAttribute.add(attribute);
            } else {
                linkageBean.linkageThenBean.actionList.get(position).listAttribute.set(attributeIndex, attribute);
            }
        }
        // The row, adapter item and buttons are refreshed in every case, even after a removal that
        // changed nothing.
        updateDetailItem(linkageBean.linkageThenBean.actionList.get(position), position);
        adapter.setSelectable(false);
        adapter.replaceItem(position, detailItems.get(position));
        refreshBottomState();
        setSaveEnabled(true);
    }

    @Override
    public void onIfTypeClick(int role) {
        // Role 1 edits the time; role 2 reopens device selection in mode 0 with the current
        // trigger device uuids.
        if (role == 1) {
            showTimePickerDialog();
        } else if (role == 2) {
            ArrayList<String> uuidList = new ArrayList<>();
            for (LinkageIfBean.IFAction ifAction : linkageBean.linkageIfBean.listIFAction) {
                uuidList.add(ifAction.uuid);
            }
            LinkSelectDialog.with(this).showDeviceList(0, uuidList);
        }
    }

    @Override
    public void onDeviceOptionClick(int position, int resourceId) {
        showSetStatusDialog(position, resourceId);
    }

    @Override
    @ColorRes
    protected int getStatusBarColor() {
        return R.color.bg_color_default;
    }
}
