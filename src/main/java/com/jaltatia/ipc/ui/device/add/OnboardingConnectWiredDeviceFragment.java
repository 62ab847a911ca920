/*
 * Final screen of the wired path: a single confirm button sets the host activity's result to 1 and
 * closes it. initView runs from onCreateView and wires only that button, while initData does
 * nothing.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

public class OnboardingConnectWiredDeviceFragment extends DeviceAddBaseFragment
        implements View.OnClickListener{
    private TextView confirmBtn;


    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        confirmBtn = (TextView) view.findViewById(R.id.device_reset_ok_btn);
        confirmBtn.setOnClickListener(this);
    }


    public static OnboardingConnectWiredDeviceFragment newInstance() {
        Bundle args = new Bundle();
        OnboardingConnectWiredDeviceFragment fragment = new OnboardingConnectWiredDeviceFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Only the confirm button registers this listener, so every click ends the activity with
     * result 1.
     */
    @Override
    public void onClick(View v) {
        getActivity().setResult(1);
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_connect_wired_device, container, false);
        initView(v);
        return v;
    }
}
