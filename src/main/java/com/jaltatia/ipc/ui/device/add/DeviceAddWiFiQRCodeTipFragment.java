/*
 * Shows an instruction panel inside the Wi-Fi QR code activity. While the panel is up it hides the
 * shared title bar, and it slides up from the bottom on enter and back down on exit. Its OK button
 * asks the host to show the config fragment again, and that fragment's initView makes the title
 * bar visible.
 */
package com.jaltatia.ipc.ui.device.add;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddWiFiQRCodeTipFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWiFiQRCodeTipFragment.class.getSimpleName();
    private TitleBar titleBar;
    private TextView okBtn;

    public static DeviceAddWiFiQRCodeTipFragment newInstance() {

        Bundle args = new Bundle();

        DeviceAddWiFiQRCodeTipFragment fragment = new DeviceAddWiFiQRCodeTipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View parent) {
        // The host activity is cast directly, so this fragment works only inside
        // DeviceAddGenerateWiFiQRCodeActivity. The title bar is initialised and then hidden.
        titleBar = ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).getTitleBar();
        ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setVisibility(View.GONE);
        okBtn = (TextView) parent.findViewById(R.id.device_add_wifi_config_tip_ok_btn);
        okBtn.setOnClickListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_device_add_qrcode_config_tip, container, false);

        initView(parent);

        return parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            // Moves the fragment from an offset equal to the second value of
            // AppUtils.getScreenSize back to 0 over 300 ms; the exit branch runs the same movement
            // in reverse.
            return ObjectAnimator.ofFloat(this, "translationY", AppUtils.getScreenSize(getActivity())[1], 0).setDuration(300);
        } else {
            return ObjectAnimator.ofFloat(this, "translationY", 0, AppUtils.getScreenSize(getActivity())[1]).setDuration(300);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_wifi_config_tip_ok_btn:
                ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).showConfigFragment();
                break;
        }
    }
}
