/*
 * Lists the gateways held by the shared app context so the user can pick one to add a sub-device
 * to. The device type and switch count come in as intent extras from launch and are passed
 * unchanged to AddSubDeviceZigbeeActivity, together with the uuid of the tapped gateway. onCreate
 * reads the list once, after the adapter has been created, and registers an event listener that
 * onDestroy removes.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class DeviceAddGatewayListActivity extends BaseActivity {
    private TextView titleText;
    private RecyclerView gatewayList;
    private TextView tipText;

    private SHAppContext appContext;
    private GatewayAdapter adapter;
    /**
     * Null until loadGateways runs; the adapter treats null as an empty list.
     */
    private ArrayList<SHDevBean> gateways;
    public static final String TAG = DeviceAddGatewayListActivity.class.getSimpleName();
    private int switchNum;
    private int deviceType;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_list);
        // Both extras default to 0 when the caller did not set them.
        switchNum = getIntent().getIntExtra("device_switch_num", 0);
        deviceType = getIntent().getIntExtra("device_type", 0);
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);

        // initViews must run first because loadGateways notifies the adapter that initViews
        // creates.
        initViews();
        loadGateways();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    private void loadGateways() {
        // Replaces the list reference and redraws every row; the adapter reads this field directly
        // on each bind.
        gateways = appContext.getGateWayList(true);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_gateway);
        titleBar.setLeftBackIcon(this);
        titleBar.setDividerVisible(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_gateway_title);
        tipText = (TextView) findViewById(R.id.tv_gateway_tip);
        gatewayList = (RecyclerView) findViewById(R.id.rv_gateway);
        gatewayList.setLayoutManager(new LinearLayoutManager(this));
        gatewayList.setAdapter(adapter = new GatewayAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
        }
    }

    private class GatewayAdapter extends RecyclerView.Adapter<GatewayViewHolder> {

        @Override
        public int getItemCount() {
            return gateways == null ? 0 : gateways.size();
        }

        @Override
        public GatewayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final GatewayViewHolder holder = new GatewayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_gateway, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so a holder recycled for
                    // another row opens the gateway it shows at that moment.
                    AddSubDeviceZigbeeActivity.start(DeviceAddGatewayListActivity.this, gateways.get(holder.getAdapterPosition()).uuid, deviceType, switchNum);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(GatewayViewHolder holder, int position) {
            holder.icon.setImageResource(getIconForType(gateways.get(position).type));
            holder.titleView.setText(gateways.get(position).name);
        }
    }

    static class GatewayViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;

        public GatewayViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Types 11 and 15 each get their own icon; any other type, such as 3, falls back to the
     * netgate drawable.
     */
    private int getIconForType(int type) {
        int drawable;
        switch (type) {
            case 11: drawable = R.drawable.lightcontroller_gateway; break;
            case 15: drawable = R.drawable.ap; break;
            default: drawable = R.drawable.netgate;
        }
        return drawable;
    }

    public static void launch(Context context, int deviceType, int switchNum) {
        // Started with plain startActivity, so no result returns to the caller.
        context.startActivity(new Intent(context, DeviceAddGatewayListActivity.class).
                putExtra("device_type", deviceType).putExtra("device_switch_num", switchNum));
    }
}
