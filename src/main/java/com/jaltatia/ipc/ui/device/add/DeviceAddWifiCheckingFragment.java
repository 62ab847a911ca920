/*
 * Runs a timed Wi-Fi strength check in the device-add flow and shows the live delay and speed
 * until the host activity switches to a result screen. onCreate starts the cloud request, keeps
 * its id and starts watching connectivity changes. The event handler matches events to that id:
 * progress events update the two text views, and the final event passes delay and speed to the
 * host. The id is reset to -1 whenever a result arrives, so onDestroy cancels only a check that is
 * still running. Moving off the Wi-Fi named in the arguments reports failure code 1.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.tphome.R;

import java.text.DecimalFormat;

/**
 * 添加流程中 检测WiFi界面
 */
public class DeviceAddWifiCheckingFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckingFragment.class.getSimpleName();

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Events for other requests are ignored. A negative param0 reports failure code 0.
            // Otherwise a negative param1 is a progress report whose delay is its negation, so
            // -120 shows "120"; Integer.MIN_VALUE cannot be negated in an int and shows 0. A
            // non-negative param1 is the final delay, with Integer.MAX_VALUE mapped to 0. In both
            // cases lparam carries the byte count.
            if (checkRequestId == event.id) {
                if (event.param0 < 0) {
                    checkRequestId = -1;
                    ((DeviceAddWifiCheckActivity)getActivity()).showFailureFragment(0);
                } else {
                    // param1 < 0: 检测进行中，返回的是中间结果
                    if (event.param1 < 0) {
                        String delayTime = ((event.param1 == Integer.MIN_VALUE ? 0 : event.param1 * -1) + "");
                        float speed = bytesToMb(event.lparam);
                        delayView.setText(delayTime);
                        speedView.setText(new DecimalFormat("#.##").format(speed));
                    } else {
                        checkRequestId = -1;
                        int delayTime = event.param1 == Integer.MAX_VALUE ? 0 : event.param1;
                        float speed = bytesToMb(event.lparam);
                        ((DeviceAddWifiCheckActivity)getActivity()).showSuccessFragment(delayTime, speed);
                    }
                }
            }
        }
    };

    private IPCAppContext appContext;

    private int checkRequestId = -1;
    private String ssid;

    private TextView delayView;
    private TextView speedView;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity broadcast compares the current SSID with the one being checked,
            // and a mismatch reports failure code 1.
            if (!ssid.equals(AppUtils.getWifiSsid(getActivity()))) {
                ((DeviceAddWifiCheckActivity)getActivity()).showFailureFragment(1);
            }
        }
    };

    /**
     * Divides by 1024 twice and rounds to two decimals. For example, 1572864 bytes is 1536 KB,
     * which is 1.5 MB, and round(150)/100 gives 1.5.
     */
    private float bytesToMb(long bytes) {
        float kb = bytes / 1024f;
        float mb = kb / 1024f;
        return Math.round(mb * 100) / 100f;
    }

    public static DeviceAddWifiCheckingFragment newInstance(String ssid) {
        Bundle bundle = new Bundle();
        bundle.putString("wifi_check_ssid", ssid);
        DeviceAddWifiCheckingFragment fragment = new DeviceAddWifiCheckingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        ssid = getArguments().getString("wifi_check_ssid");
        appContext = IpcApplication.instance.getAppContext();
        // The listener is registered before the request is sent, so the handler is already in
        // place for any event carrying the returned id.
        appContext.registerEventListener(eventHandler);
        // The same 30 appears in the time hint in initView. A negative id means the request could
        // not be started.
        checkRequestId = IpcApplication.instance.getAppContext().cloudReqCheckWifiStrength(30);
        if (checkRequestId < 0) {
            ((DeviceAddWifiCheckActivity)getActivity()).showFailureFragment(0);
        }
    }

    @Override
    public void initView(View rootView) {
        TextView hintTV = (TextView) rootView.findViewById(R.id.wifi_checking_time_hint_tv);
        hintTV.setText(getString(R.string.device_add_wifi_checking_time_hint, Integer.valueOf(30)));
        delayView = (TextView) rootView.findViewById(R.id.wifi_checking_delay);
        speedView = (TextView) rootView.findViewById(R.id.wifi_checking_speed);
        delayView.setText("0");
        speedView.setText("0");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Registered after initData, so ssid is already set when a broadcast arrives.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_add_wifi_checking, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
        getActivity().unregisterReceiver(connectivityReceiver);
        // Cancels only a request still in progress, since the success and failure paths set the id
        // back to -1.
        if (checkRequestId >= 0) {
            IpcApplication.instance.getAppContext().cloudCancelCheckWifiStrength(checkRequestId);
        }
    }
}
