/*
 * Lists the device's resources whose resType is 0 and marks each row as set or not set, depending
 * on whether any timer of the device points at it. Tapping a row opens the timer list for that
 * resource. onCreate filters the resources from the cached device bean, builds the views and then
 * requests the timer list. The reply comes back as an app event matched by requestId, and on
 * success refreshTimerList reads the cached timers from shAppContext and rebinds every row. The
 * event listener is registered in onCreate and removed in onDestroy, and onRestart re-reads the
 * cache without sending a new request.
 */
package com.jaltatia.ipc.ui.device.linkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.widget.ColorDividerItemDecoration;
import com.jaltatia.ipc.widget.linkage.DetailStatusView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseTimerSwitchActivity extends BaseActivity {
    
    public static final String TAG = ChooseTimerSwitchActivity.class.getSimpleName();
    
    private DetailStatusView statusView;
    private RecyclerView recyclerView;
    private ResourceAdapter adapter;
    
    /**
     * Filled once in onCreate, and adapter positions index straight into it, so list order is row
     * order; it stays empty when no device matches deviceUuid.
     */
    private List<SHDevResourceBean> resources;
    /**
     * Null until the first successful reply or onRestart; isResourceBound treats null as "no
     * resource bound".
     */
    private ArrayList<SHDevTimerBean> timerList;
    
    private String deviceUuid;
    /**
     * Id returned by reqGetSHDevTimerList; events with any other id are ignored, and each retry
     * overwrites it so a reply to an earlier request no longer matches.
     */
    private int requestId;
    
    private SHAppContext shAppContext;
    
    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == requestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    refreshTimerList();
                    recyclerView.setVisibility(View.VISIBLE);
                    statusView.setViewStatus(0);
                } else {
                    // These three codes replace the error view with a dialog whose only button
                    // goes back to the main screen; -20571 shows the offline text and the other
                    // two show the not-found text.
                    if (event.lparam == -20506L
                        || event.lparam == -20507L
                        || event.lparam == -20571L) {
                        int msgId = event.lparam == -20571L ?
                                R.string.common_device_offline : R.string.common_device_not_found;
                        TipsDialog.newInstance(getString(msgId), null, false, false)
                                .setButtonText(2, getString(R.string.common_known))
                                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int which, TipsDialog dialog) {
                                        dialog.dismiss();
                                        MainActivity.startMain(ChooseTimerSwitchActivity.this);
                                    }
                                }).show(getFragmentManager(), TipsDialog.TAG);
                    } else {
                        // Status 2 shows the failure view, whose retry and loading-failed buttons
                        // both call requestTimerList again.
                        statusView.setViewStatus(2);
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };
    
    /**
     * Hides the list and shows status 1 until the matching event arrives, then the handler
     * switches to status 0 or 2.
     */
    private void requestTimerList() {
        recyclerView.setVisibility(View.GONE);
        statusView.setViewStatus(1);
        requestId = shAppContext.reqGetSHDevTimerList(deviceUuid);
    }
    
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar_link_repeat);
        titleBar.setCenterText(getString(R.string.device_linkage_chooase_button));
        titleBar.getLeftIv().setOnClickListener(this);
        statusView = (DetailStatusView) findViewById(R.id.status_view);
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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_weekdays);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // A zero change duration lets notifyDataSetChanged update the set/not-set summaries
        // without a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(getResources().getDrawable(R.drawable.divider_devicelist_list),
                getResources().getDimensionPixelOffset(R.dimen.common_distance), getResources().getColor(R.color.white)));
        adapter = new ResourceAdapter();
        recyclerView.setAdapter(adapter);
    }
    
    private void refreshTimerList() {
        // Reads the copy already held by shAppContext and sends no request; every row is rebound
        // because any resource's bound state may have changed.
        timerList = shAppContext.getSHDevTimerList(deviceUuid);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_week_repeat);
        shAppContext = (SHAppContext) appContext;
        shAppContext.registerEventListener(eventHandler);
        // Read with the same "device_uuid" key that start writes.
        deviceUuid = getIntent().getStringExtra("device_uuid");
        SHDevBean bean = ((SHAppContext)appContext).getDeviceByUuid(deviceUuid);
        resources = new ArrayList<>();
        // A missing device leaves resources empty, but the timer list is still requested and the
        // screen shows zero rows.
        if (null != bean) {
            for (SHDevResourceBean resource : bean.resList) {
                if (resource.resType == 0) {
                    resources.add(resource);
                }
            }
        }
        initViews();
        requestTimerList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the summaries from the cache on return to this screen, without showing the
        // loading state.
        refreshTimerList();
    }
    
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        
        private TextView titleView;
        private TextView summaryView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(android.R.id.title);
            summaryView = (TextView) itemView.findViewById(android.R.id.summary);
            
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position is used as an index into resources, which openTimerList
                    // reads.
                    outerActivity().openTimerList(getLayoutPosition());
                }
            });
        }
        
        final ChooseTimerSwitchActivity outerActivity() {
            return ChooseTimerSwitchActivity.this;
        }
    }
    
    private void openTimerList(int position) {
        DeviceTimerListActivity.start(this, deviceUuid, resources.get(position).id, false);
    }
    
    class ResourceAdapter extends RecyclerView.Adapter<ResourceViewHolder> {

        @Override
        public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResourceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_button_goto, parent, false));
        }

        @Override
        public void onBindViewHolder(ResourceViewHolder holder, int position) {
            SHDevResourceBean resourceBean = resources.get(position);
            holder.titleView.setText(resourceBean.name);
            // A resource counts as set when at least one timer's devResource equals its id.
            holder.summaryView.setText(isResourceBound(resourceBean.id) ? R.string.linkage_key_set : R.string.linkage_key_not_set);
        }
        
        /**
         * Linear scan over the timers. For example, with timers whose devResource is 3 and 5,
         * resource 5 returns true and resource 4 returns false.
         */
        private boolean isResourceBound(int resourceId) {
            if (timerList == null) {
                return false;
            }
            for (SHDevTimerBean timer : timerList) {
                if (timer.devResource == resourceId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }
    }
    
    /**
     * Callers must pass the device uuid, because onCreate uses it to find the resources and to
     * request the timers.
     */
    public static void start(Context context, String deviceUuid) {
        Intent intent = new Intent(context, ChooseTimerSwitchActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        context.startActivity(intent);
    }

}
