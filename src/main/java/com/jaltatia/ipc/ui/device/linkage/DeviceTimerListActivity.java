/*
 * Lists the timers that belong to one resource of one device, and lets the user switch each timer
 * on or off, delete it with a long press, or open the add screen. onCreate reads the device uuid,
 * resource id and refresh flag from the intent and registers an event handler with the shared app
 * context. Each list, enable or delete request stores its returned id, and the handler matches
 * incoming events against those ids. On success the handler calls refreshList, which rebuilds the
 * local list from the app context's timer cache. The touch listener on the list and the popup's
 * dismiss callback share isPopupShowing and the last touch-down coordinates.
 */
package com.jaltatia.ipc.ui.device.linkage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import linkage.display.LinkageDisplayUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.AnimationSwitch;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.BaseRecyclerAdapter2;
import com.jaltatia.ipc.common.HolderAdapter;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.common.DeleteItemPopup;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.widget.linkage.DetailStatusView;
import com.jaltatia.ipc.widget.linkage.ListDividerDecoration;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Implements the popup dismiss listener only so that onDismiss can clear isPopupShowing once the
 * delete menu closes.
 */
public class DeviceTimerListActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    public static final String TAG = DeviceTimerListActivity.class.getSimpleName();

    /**
     * refreshList enables the Add button only while fewer timers than this match the resource.
     */
    public static final int MAX_TIMER_COUNT = 4; // 4 -> 限定数量为4个

    private SHAppContext shAppContext;

    private String deviceUuid;
    /**
     * Falls back to -1 when the extra is absent; refreshList keeps only timers whose devResource
     * equals this value.
     */
    private int deviceResourceId;
    private boolean needRefresh;

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private DetailStatusView statusView;
    private TimerAdapter timerAdapter;

    /**
     * Holds the id of the latest request of each kind; a newer request of the same kind replaces
     * it, so only the newest response is acted on and events with other ids are ignored.
     */
    private int enableRequestId;
    private int getListRequestId;
    private int deleteRequestId;

    /**
     * Set by a long press and cleared in onDismiss; while it is true, the list's touch listener
     * intercepts gestures so that items receive no clicks.
     */
    protected boolean isPopupShowing;
    // 通过 recyclerView 的 onInterceptTouchEvent 与 PopupWindow.OnDismissListener 实现点击 recyclerView 关闭弹窗而不触发点击事件
    protected float downX;
    protected float downY;

    /**
     * Filtered copy of the cache for this resource; it stays null until the first refreshList, and
     * the adapter counts zero rows while it is null.
     */
    private ArrayList<SHDevTimerBean> timerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_timer);

        shAppContext = (SHAppContext) appContext;
        // Paired with the unregister call in onDestroy so the handler stops receiving events once
        // the screen is gone.
        shAppContext.registerEventListener(appEventHandler);

        deviceUuid = getIntent().getStringExtra("device_uuid");
        deviceResourceId = getIntent().getIntExtra("device_resource_id", -1);
        needRefresh = getIntent().getBooleanExtra("device_need_refresh", false);

        initViews();

        // Without a refresh, status 0 is set here; onResume then runs, sees a status other than 1,
        // and fills the list from the cache.
        if (needRefresh) {
            requestTimerList();
        } else {
            statusView.setViewStatus(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Status 2 is what a failed list fetch leaves behind, so statuses 2 and 3 fetch again;
        // status 1 means a fetch is in flight and nothing is done; any other status rebuilds from
        // whatever the app context now holds.
        if (statusView.getViewStatus() == 2
                || statusView.getViewStatus() == 3) {
            requestTimerList();
        } else if (statusView.getViewStatus() != 1) {
            refreshList();
        }
    }

    private void requestTimerList() {
        // Status 1 is set before the request goes out, so an onResume during the wait does not
        // send a duplicate request.
        statusView.setViewStatus(1);
        getListRequestId = shAppContext.reqGetSHDevTimerList(deviceUuid);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar_device_linkage);
        recyclerView = findViewById(R.id.recycle_device_linkage_list);
        statusView = findViewById(R.id.load_status_view);

        statusView.setOnBtnClickedListener(new DetailStatusView.OnBtnClickedListener() {
            @Override
            public void onRetryClicked() {
                requestTimerList();
            }

            @Override
            public void onLoadingFailedClicked() {
                requestTimerList();
            }

            @Override
            public void onBackClicked() {
                finish();
            }
        });

        titleBar.setCenterText2(getString(R.string.device_linkage_timer));
        titleBar.setLeftBackIcon(this);
        titleBar.setDividerVisible(View.GONE);
        titleBar.setBackgroundResource(R.color.light_gray_5);
        titleBar.setRightText(getString(R.string.common_add), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        timerAdapter = new TimerAdapter();
        recyclerView.setAdapter(timerAdapter);
        final Drawable divider = getResources().getDrawable(R.drawable.divider_linkage_motion_list);
        ListDividerDecoration itemDecoration = new ListDividerDecoration();
        itemDecoration.setDivider(divider);
        recyclerView.addItemDecoration(itemDecoration);
        // Records the raw touch-down point of every gesture so the delete popup can open there;
        // returning isPopupShowing steals the gesture while the popup is open, so the tap that
        // closes it does not also hit an item.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = e.getRawX();
                    downY = e.getRawY();
                }
                return isPopupShowing;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Stays hidden until refreshList finds at least one matching timer.
        recyclerView.setVisibility(View.GONE);
    }

    private void refreshList() {
        // The same list object is reused, because the adapter reads this field directly.
        if (timerList == null)
            timerList = new ArrayList<>();
        else
            timerList.clear();

        // For example, with deviceResourceId 2 and cached timers for resources 1, 2 and 2, the
        // list gets two rows.
        for (SHDevTimerBean devTimerBean : shAppContext.getSHDevTimerList(deviceUuid)) {
            if (devTimerBean.devResource == deviceResourceId)
                timerList.add(devTimerBean);
        }

        // The footer is attached only when there is at least one row; getDataCount already
        // reflects the list filled just above.
        timerAdapter.setFooterAdapter(timerAdapter.getDataCount() > 0 ? new FooterAdapter() : null);

        recyclerView.setVisibility(timerList.isEmpty() ? View.GONE : View.VISIBLE);
        statusView.setViewStatus(timerList.isEmpty() ? 5 : 0);
        // With 4 timers, 4 < 4 is false and Add is disabled; with 3 timers it is enabled.
        titleBar.getRightText().setEnabled(timerList.size() < MAX_TIMER_COUNT);

        timerAdapter.notifyDataSetChanged();
    }

    @Override
    public int getStatusBarColor() {
        return R.color.light_gray_5;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            finish();
        } else if (v.getId() == R.id.title_bar_right_tv) {
            DeviceTimerAddActivity.start(this, deviceUuid, deviceResourceId);
        }
    }

    private final IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // param0 of 0 means success; otherwise lparam goes to handleErrorCode, and param1
            // gives the toast message when that code is not handled.
            if (event.id == enableRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_save_success));
                    refreshList();
                } else if (!handleErrorCode(event.lparam, true)) {
                    showToast(shAppContext.getErrorMessage(event.param1));
                }
            } else if (event.id == deleteRequestId) {
                dismissLoading();
                // Delete also treats lparam -40205 as success, so it shows the delete toast and
                // refreshes, and the -40205 handling in handleErrorCode is never reached here.
                if (event.param0 == 0 || event.lparam == -40205L) {
                    showToast(getString(R.string.common_delete_success));
                    refreshList();
                } else if (!handleErrorCode(event.lparam, true))
                    showToast(shAppContext.getErrorMessage(event.param1));
            } else if (event.id == getListRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    refreshList();
                } else {
                    // Both branches set status 2 so that onResume or the retry button fetches
                    // again; the generic toast is shown only when handleErrorCode showed nothing,
                    // and fromSave false selects the non-save dialog texts.
                    if (handleErrorCode(event.lparam, false))
                        statusView.setViewStatus(2);
                    else {
                        statusView.setViewStatus(2);
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_tv);
            footerText.setText(R.string.device_linkage_timing_footer);
        }
    }

    /**
     * Data positions index timerList directly; the footer row is supplied separately through
     * setFooterAdapter.
     */
    class TimerAdapter extends BaseRecyclerAdapter2<TimerViewHolder> {

        @Override
        public TimerViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new TimerViewHolder(LayoutInflater.from(DeviceTimerListActivity.this).inflate(R.layout.item_linkage_device_timing, parent, false));
        }

        @Override
        public void onBindItemHolder(TimerViewHolder holder, int position) {
            SHDevTimerBean timerBean = timerList.get(position);
            holder.titleText.setText(LinkageDisplayUtils.getTimerPeriodText(holder.itemView.getContext(), timerBean));
            String trigText = LinkageDisplayUtils.getTimerRepeatText(holder.itemView.getContext(), timerBean.devTimerActionList, "");
            holder.repeatText.setText(trigText);
            // The switch's selected state is read back by its click listener to work out the new
            // value.
            holder.enableSwitch.setSelected(timerBean.enable);
            holder.enableSwitch.animateSwitch(timerBean.enable);
        }

        @Override
        public int getDataCount() {
            return timerList == null ? 0 : timerList.size();
        }

        @Override
        public int getDataItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Supplies the single footer row below the timers; refreshList attaches it only when the list
     * is non-empty.
     */
    class FooterAdapter implements HolderAdapter {

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
            View footerView = LayoutInflater.from(DeviceTimerListActivity.this).inflate(R.layout.footer_device_linkage, parent, false);
            return new FooterViewHolder(footerView);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder) {
            ((FooterViewHolder) holder).footerText.setText(R.string.device_linkage_timing_footer);
        }
    }

    class TimerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, repeatText;
        AnimationSwitch enableSwitch;

        TimerViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.linkage_title);
            repeatText = itemView.findViewById(R.id.linkage_time_repeat);
            enableSwitch = itemView.findViewById(R.id.linkage_enable_switch);
            enableSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negated selected state is the target value, so a selected switch
                    // requests false; the position is read at click time because holders are
                    // reused across rows.
                    toggleTimerEnable(!v.isSelected(), getLayoutPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteMenu(v, getLayoutPosition());
                    return true;
                }
            });
        }
    }

    /**
     * downX and downY come from the last ACTION_DOWN seen by the list's intercept listener, so the
     * popup opens where the long press began.
     */
    private void showDeleteMenu(final View view, final int position) {
        isPopupShowing = true;

        final DeleteItemPopup deleteItemPopup = new DeleteItemPopup(this, R.layout.dialog_delete_item, view, (int) downX, (int) downY);
        deleteItemPopup.setOnDismissListener(DeviceTimerListActivity.this);

        deleteItemPopup.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItemPopup.dismiss();

                showLoading(getString(R.string.common_deleting));

                // The position was captured at the long press, but the list is read only when
                // Delete is tapped.
                SHDevTimerBean timerBean = timerList.get(position);
                deleteRequestId = shAppContext.reqDeleteSHDevTimer(timerBean.devUuid, timerBean.devResource, timerBean.devAttrId, timerBean.name);
            }
        });
    }

    @Override
    public void onDismiss() {
        isPopupShowing = false;
    }

    private void toggleTimerEnable(boolean enable, int position) {
        showLoading(getString(enable ? R.string.linkage_enable_open : R.string.linkage_enable_close));
        SHDevTimerBean timerBean = timerList.get(position);
        // The first action must exist. When its weekDay is the literal "?", the dates are reset
        // and the whole timer is saved through add-or-update with the new flag; otherwise only the
        // enable flag is sent. Either way the response lands in the enableRequestId branch.
        if (timerBean.devTimerActionList.get(0).weekDay.equals("?")) {
            LinkageDisplayUtils.resetTimerDates(timerBean);
            timerBean.enable = enable;
            enableRequestId = shAppContext.reqAddOrUpdateSHDevTimer(timerBean, false);
        } else
            enableRequestId = shAppContext.reqEnableSHDevTimer(timerBean.devUuid, timerBean.name, enable);
    }

    /**
     * Returns true when it has given its own feedback, so the caller skips the generic toast:
     * -40205 shows a toast and refreshes, and the four listed codes open a tips dialog; any other
     * code returns false.
     */
    private boolean handleErrorCode(long errorCode, boolean fromSave) {
        boolean handled = false;
        if (errorCode == -40205L) {
            handled = true;
            showToast(getString(R.string.device_timer_op_fail_for_not_exist));
            refreshList();
        } else if (errorCode == -20506L || errorCode == -20507L || errorCode == -58601L || errorCode == -20571L) {
            handled = true;
            shDevErrTips(errorCode, fromSave);
        }
        return handled;
    }

    /**
     * -20571 selects the offline text and the other three codes select the deleted or not-found
     * text; fromSave picks the add-error strings over the common ones. For example, -20506 from a
     * list fetch shows common_device_not_found. The button dismisses the dialog and opens the main
     * screen.
     */
    private void shDevErrTips(long errorCode, boolean fromSave) {
        TipsDialog.newInstance(fromSave ? getString(
                errorCode == -20571L ? R.string.device_add_error_device_offline
                        : R.string.device_add_error_device_deleted)
                : getString(errorCode == -20571L ? R.string.common_device_offline : R.string.common_device_not_found), null, false, false)
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        MainActivity.startMain(DeviceTimerListActivity.this);
                    }
                })
                .show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * The extra keys must match the ones onCreate reads; needRefresh decides whether the list is
     * fetched or taken from the cache.
     */
    public static void start(Context context, String deviceUuid, int deviceResourceId, boolean needRefresh) {
        Intent intent = new Intent(context, DeviceTimerListActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_resource_id", deviceResourceId);
        intent.putExtra("device_need_refresh", needRefresh);
        context.startActivity(intent);
    }

}
