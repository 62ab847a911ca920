/*
 * Shows the first step of the Wi-Fi check, with one button that asks the host
 * DeviceAddWifiCheckActivity to start checking. The host may show a Wi-Fi dialog instead of moving
 * on. Because getActivity() is cast to that class, the fragment works only inside it.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

public class DeviceAddWifiCheckBeginFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckBeginFragment.class.getSimpleName();

    public static DeviceAddWifiCheckBeginFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWifiCheckBeginFragment fragment = new DeviceAddWifiCheckBeginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View parent) {
        // Only the begin button is wired; onClick checks its id.
        parent.findViewById(R.id.device_add_wifi_check_begin_btn).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_device_add_wifi_check_begin, container, false);
        initView(parent);
        return parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View v) {
        // Goes through startChecking, so the Wi-Fi state is checked again on every press.
        if (v.getId() == R.id.device_add_wifi_check_begin_btn) {
            ((DeviceAddWifiCheckActivity) getActivity()).startChecking();
        }
    }
}
