/*
 * Shows reset instructions for the device being added, with a confirm button. initView, called
 * from onCreateView, reads an LED type from the app context, takes the guide text for it from
 * BaseAddDeviceProducer and sets up the shared title bar with a back arrow. Confirming passes that
 * same LED type to OnBoardingActivity.showWifiConnectionChange, and back pops the activity's
 * fragment back stack.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

public class OnboardingResetDeviceFragment extends DeviceAddBaseFragment
        implements View.OnClickListener {

    public static final String TAG = OnboardingResetDeviceFragment.class.getSimpleName();

    private TextView confirmBtn;
    private TitleBar titleBar;
    private TextView guideContentTv;
    /**
     * Set in initView and passed on by onClick, so both see the same value after the -1 fallback.
     */
    private int ledType;


    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        confirmBtn = (TextView) view.findViewById(R.id.device_reset_ok_btn);
        confirmBtn.setOnClickListener(this);

        titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        guideContentTv = (TextView) view.findViewById(
                R.id.onboarding_device_reset_guide_content_tv);
        ledType = IpcApplication.instance.getAppContext()
                .onboardGetLedTypeByQRCode();
        // -1 is replaced by 0, so the producer and the switch below get the 0 case instead.
        if (ledType == -1) {
            ledType = 0;
        }
        guideContentTv.setText(
                BaseAddDeviceProducer.getInstance().getDeviceResetGuideContent(getActivity(), ledType));

        // Types 0 to 2 each pick a label; any other value keeps the text that was already there.
        switch (ledType) {
            case 0:
                confirmBtn.setText(getString(R.string.device_reset_already));
                break;
            case 1:
                confirmBtn.setText(getString(R.string.device_add_reset_rg));
                break;
            case 2:
                confirmBtn.setText(R.string.device_add_reset_red);
                break;
            default:
                break;
        }

		// Runs after the switch, so this label is the one the button ends up with for every LED
		// type.
		confirmBtn.setText(R.string.device_add_smartconfig_one_ok);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_device_reset, container, false);
        initView(v);

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.device_reset_ok_btn:
                ((OnBoardingActivity) getActivity()).showWifiConnectionChange(ledType);
                // Returns at once, so a click on this button never reaches the back case below.
                return;
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();

        }
    }

    /**
     * Maps LED types 1 and 2 to their own guide strings; every other value, including 0, gets the
     * default text.
     */
    private int getGuideContentResId(int ledType) {
        switch (ledType) {
            case 1:
                return R.string.device_add_onboard_reset_rg_guide_content;
            case 2:
                return R.string.device_add_onboard_reset_red_guide_content;
            default:
                return R.string.onboarding_device_reset_guide_content;
        }
    }

    public static OnboardingResetDeviceFragment newInstance() {
        Bundle args = new Bundle();
        OnboardingResetDeviceFragment fragment = new OnboardingResetDeviceFragment();
        fragment.setArguments(args);
        return fragment;

    }
}
