/*
 * Shows a list of linkages and lets the user open, execute or delete one. Three kinds of request
 * (list update, delete, execute) each store the id that shAppContext returns, and the one
 * eventHandler matches incoming events against those ids to choose a branch. The list is always
 * re-read from getLinkageListOfDevice, sorted, converted to AdaptiveItems and handed to the
 * adapter. A long press opens a DeleteItemPopup at the last touch-down point and sets
 * interceptTouch so the RecyclerView swallows touches until onDismiss clears it.
 * handleRequestError turns some codes into dialogs and returns true only when the caller should
 * show its own error toast.
 */
package com.jaltatia.ipc.ui.device.linkage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.ui.common.DeleteItemPopup;
import com.jaltatia.ipc.ui.link.LinkageDetailActivity;
import com.jaltatia.ipc.ui.link.LinkageExecActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.widget.linkage.AdaptiveItemAdapter;
import com.jaltatia.ipc.widget.linkage.DetailStatusView;
import com.jaltatia.ipc.widget.linkage.ListDividerDecoration;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceLinkageActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private static final String TAG = DeviceLinkageActivity.class.getSimpleName();

    private SHAppContext shAppContext;

    private RecyclerView recyclerView;
    private AdaptiveItemAdapter linkageAdapter;
    
    private TitleBar titleBar;
    private DetailStatusView statusView;

    /**
     * Starts empty so the adapter built in initViews has no rows until the first refresh;
     * refreshLinkageList replaces the reference each time.
     */
    private List<LinkageItemBean> linkageList = new ArrayList<>();

    private String deviceUuid;
    private int requestUpdateId;
    private int deleteRequestId;
    /**
     * Each id is compared with event.id in eventHandler; a new request of the same kind overwrites
     * it, so only the latest reply of that kind is handled.
     */
    private int execRequestId;
    /**
     * Stored at execute time so the reply handler can fetch the result for the same linkage.
     */
    private long execLinkageId;

    /**
     * 响应触摸点
     */
    protected float touchX;
    protected float touchY;
    /**
     * 触摸事件处理判断，由DeleteItemPopup决定
     */
    protected boolean interceptTouch;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // List reply: on success the list is shown and re-read. On failure, status 2 is set
            // only when handleRequestError shows no dialog; otherwise the status stays at 1.
            if (requestUpdateId == event.id) {
                if (event.param0 == 0) {
                    statusView.setViewStatus(0);
                    recyclerView.setVisibility(View.VISIBLE);
                    refreshLinkageList();
                } else {
                    if (handleRequestError(event.lparam)) {
                        statusView.setViewStatus(2);
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            } else if (event.id == deleteRequestId) {
                // Delete and execute were started with showLoading, so both of their replies call
                // dismissLoading; the list reply does not.
                dismissLoading();
                // The two codes that handleRequestError answers with the linkage-not-exist dialog
                // are reported here as a successful delete, and the list is refreshed.
                if (event.param0 == 0 || event.lparam == -83028L || event.lparam == -83019L) {
                    showToast(getString(R.string.linkage_delete_success));
                    refreshLinkageList();
                } else {
                    if (handleRequestError(event.lparam)) {
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            } else if (event.id == execRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    // Counts actions with a negative iError. For example, actions with iError 0,
                    // -1 and -5 give errorCount 2, so the partial-failure dialog is shown with 2.
                    int errorCount = 0;
                    LinkageItemBean linkageItem = shAppContext.getExecLinkageResult(execLinkageId);
                    for (LinkageActionBean bean : linkageItem.linkageThenBean.actionList) {
                        if (bean.iError < 0) {
                            errorCount++;
                        }
                    }
                    if (errorCount == 0) {
                        showToast(getString(R.string.linkage_execute_suc));
                    } else {
                        showExecFailDialog(linkageItem.linkageId, errorCount);
                    }
                } else {
                    if (handleRequestError(event.lparam)) {
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };


    /**
     * Sets status 1, which onResume treats as "request in flight" and leaves alone.
     */
    private void requestLinkageList() {
        recyclerView.setVisibility(View.GONE);
        statusView.setViewStatus(1);
        requestUpdateId = shAppContext.requestUpdateLinkageList(deviceUuid);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_device_linkage);
        statusView = (DetailStatusView) findViewById(R.id.linkage_load_status_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_device_linkage_list);

        statusView.setOnBtnClickedListener(new DetailStatusView.OnBtnClickedListener() {
            @Override
            public void onRetryClicked() {
                requestLinkageList();
            }

            @Override
            public void onLoadingFailedClicked() {
                requestLinkageList();
            }

            @Override
            public void onBackClicked() {
                finish();
            }
        });

        titleBar.setCenterText(getString(R.string.fragment_linkage));
        titleBar.setLeftBackIcon(this);
        titleBar.setDividerVisible(View.GONE);
        titleBar.setBackgroundResource(R.color.light_gray_5);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        linkageAdapter = new AdaptiveItemAdapter(AdaptiveItem.convertToItemList(linkageList));
        recyclerView.setAdapter(linkageAdapter);
        linkageAdapter.setOnItemActionListener(itemClickListener);
        Drawable drawable = getResources().getDrawable(R.drawable.divider_linkage_motion_list);
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        itemDecoration.setDivider(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // On ACTION_DOWN the listener only records the raw touch point. It returns interceptTouch,
        // so while the delete popup is open the list and its rows receive no touches.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // 只是接收touch事件，存储点击位置
                    touchX = e.getRawX();
                    touchY = e.getRawY();
                }
                // 根据DeleteItemPopup决定事件是否截断
                return interceptTouch;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
    }

    /**
     * Refreshes from the cache in one order: clear, reload, sort, convert, then notify. Sorting
     * relies on LinkageItemBean's natural ordering.
     */
    private void refreshLinkageList() {
        linkageList.clear();
        linkageList = shAppContext.getLinkageListOfDevice(true);
        Collections.sort(linkageList);
        linkageAdapter.setItems(AdaptiveItem.convertToItemList(linkageList));
        linkageAdapter.notifyDataSetChanged();
    }

    /**
     * errorCount fills the format placeholder of the message. Button 2 opens LinkageExecActivity
     * for the linkage, and button 1 only closes the dialog.
     */
    private void showExecFailDialog(final long linkageId, int errorCount) {
        TipsDialog
                .newInstance(String.format(getString(R.string.linkage_execute_some_fail), errorCount), null, true, false)
                .setButtonText(2, getString(R.string.linkage_look_for_detail))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {

                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            LinkageExecActivity.start(DeviceLinkageActivity.this, linkageId);
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * The dialog cannot be cancelled, and its single button leaves for the main screen.
     */
    private void showDeviceNotFoundDialog() {
        TipsDialog.newInstance(getString(R.string.common_device_not_found), null, false, false)
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        MainActivity.startMain(DeviceLinkageActivity.this);
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Only button 2 is handled: it closes the dialog and reloads the list from the server.
     */
    private void showLinkageNotExistDialog() {
        TipsDialog.newInstance(getString(R.string.linkage_no_exist),
                getString(R.string.linkage_no_exist_reason), false, false)
                .setButtonText(2, getString(R.string.refresh))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        if (which == 2) {
                            dialog.dismiss();
                            requestLinkageList();
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Returns false when it has shown a dialog, so the caller skips its toast. For example, -83017
     * shows the device-not-found dialog and returns false, while any unlisted code returns true
     * and the caller toasts the error.
     */
    private boolean handleRequestError(long error) {
        if (error == -83028L
                || error == -83019L) {
            showLinkageNotExistDialog();
        } else if (error == -83017L) {
            showDeviceNotFoundDialog();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Branches on viewType: 0 opens the linkage detail, 1 may execute the linkage, and 2 opens
     * main tab 1 without needing an item.
     */
    AdaptiveItemAdapter.OnItemActionListener itemClickListener = new AdaptiveItemAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(View itemView, int viewType, int position) {
            AdaptiveItem item = linkageAdapter.getItem(position);
            switch (viewType) {
                case 0:
                    if (item == null) {
                        return;
                    }
                    LinkageDetailActivity.startWithToast(DeviceLinkageActivity.this, item.itemBean.linkageId, null);
                    break;
                case 1:
                    if (item == null) {
                        return;
                    }
                    // Only effectType 1 starts an execution; a click on any other type does
                    // nothing.
                    if (item.itemBean.effectType == 1) {
                        showLoading(getString(R.string.linkage_executing));
                        execRequestId = shAppContext.reqExecuteLinkage(item.itemBean.linkageId);
                        execLinkageId = item.itemBean.linkageId;
                    }
                    break;
                case 2:
                    MainActivity.startMainTab(DeviceLinkageActivity.this, 1);
                    break;
                default:
                    Logger.log(TAG, "onItemClick default process");
                    break;
            }
        }

        @Override
        public void onItemLongClick(View itemView, final int position) {
            // Set before the popup appears so the list stops taking touches at once; onDismiss
            // resets it.
            interceptTouch = true;
            // Places the popup at the raw point saved on the last ACTION_DOWN, truncated to int.
            DeleteItemPopup popup = new DeleteItemPopup(DeviceLinkageActivity.this, R.layout.dialog_delete_item, itemView,
                    (int) touchX, (int) touchY);
            popup.setOnDismissListener(DeviceLinkageActivity.this);
            popup.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    TipsDialog.newInstance(getString(R.string.linkage_delete_confirm), null, true, true)
                            .setButtonText(1, getString(R.string.common_cancel))
                            .setButtonText(2, getString(R.string.common_confirm))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, TipsDialog dialog) {
                                    dialog.dismiss();
                                    // The item is looked up again at confirm time by the
                                    // long-pressed position; a null item or the cancel button
                                    // sends no delete.
                                    AdaptiveItem item = linkageAdapter.getItem(position);
                                    if (which == 2 && item != null) {
                                        showLoading(getString(R.string.common_deleting));
                                        deleteRequestId = shAppContext.reqDeleteLinkage(item.itemBean.linkageId);
                                    }
                                }
                            }).show(getFragmentManager(), TipsDialog.TAG);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_linkage);
        shAppContext = (SHAppContext) appContext;
        shAppContext.registerEventListener(eventHandler);
        deviceUuid = getIntent().getStringExtra("device_uuid");
        initViews();

        // The first load runs here; the onResume that follows sees status 1 and does not request
        // again.
        requestLinkageList();
    }

    @Override
    public int getStatusBarColor() {
        return R.color.light_gray_5;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onDismiss() {
        // 弹窗消失，允许list进行触摸滚动
        interceptTouch = false;
    }

    /**
     * Status 2 or 3 triggers a full reload, status 1 means a request is still in flight and
     * nothing happens, and any other status only re-reads the cache.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (statusView.getViewStatus() == 2
                || statusView.getViewStatus() == 3) {
            requestLinkageList();
        } else if (statusView.getViewStatus() != 1) {
            refreshLinkageList();
        }
    }

    /**
     * The uuid is passed under the "device_uuid" extra and sent with the list-update request.
     */
    public static void start(Context context, String deviceUuid) {
        Intent intent = new Intent(context, DeviceLinkageActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        context.startActivity(intent);
    }
}
