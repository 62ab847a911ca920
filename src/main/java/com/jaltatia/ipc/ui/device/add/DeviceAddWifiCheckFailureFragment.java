/*
 * Shows the result of a failed Wi-Fi quality check and offers a recheck or leaving. initData reads
 * the failure reason from the arguments in onCreate, before onCreateView runs initView, which
 * picks the hint text from it. Recheck and complete both delegate to DeviceAddWifiCheckActivity,
 * so the fragment must be hosted there.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.ClickBinder;

import com.jaltatia.tphome.R;

public class DeviceAddWifiCheckFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckFailureFragment.class.getSimpleName();

    private int failureReason;

    public static DeviceAddWifiCheckFailureFragment newInstance(int failureReason) {
        Bundle args = new Bundle();
        args.putInt(DeviceAddWifiCheckActivity.EXTRA_WIFI_CHECK_FAILURE_REASON, failureReason);
        DeviceAddWifiCheckFailureFragment fragment = new DeviceAddWifiCheckFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        failureReason = getArguments().getInt(DeviceAddWifiCheckActivity.EXTRA_WIFI_CHECK_FAILURE_REASON);
    }

    @Override
    public void initView(View root) {
        // Binds both the recheck button and the complete text to this fragment's onClick.
        ClickBinder.bind(this,root.findViewById(R.id.device_add_wifi_check_failure_recheck_btn),
                root.findViewById(R.id.wifi_check_failure_complete_tv));
        TextView tvErrorReason = root.findViewById(R.id.wifi_check_failure_error_reason_tv);
        // Only REASON_WIFI_CHANGED gets the Wi-Fi-changed hint; REASON_UNKNOWN or any other value
        // falls back to the general hint.
        if (failureReason == DeviceAddWifiCheckActivity.REASON_WIFI_CHANGED) {
            tvErrorReason.setText(R.string.device_add_wifi_check_failure_wifi_change_hint);
        } else {
            tvErrorReason.setText(R.string.device_add_wifi_check_failure_hint);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_wifi_check_failure, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_wifi_check_failure_recheck_btn:
                ((DeviceAddWifiCheckActivity) getActivity()).startChecking();
                break;
            case R.id.wifi_check_failure_complete_tv:
                ((DeviceAddWifiCheckActivity) getActivity()).onBackPressed();
                break;
            default:
                break;
        }
    }
}
