/*
 * Guides the user to switch the device to another onboarding connection mode, inside either an
 * AddDeviceBySmartConfigActivity or an OnBoardingActivity host. initData runs in onCreate before
 * initView and takes the list type from a smart-config host as the mode to pass on. In a
 * smart-config host the OK button opens OnBoardingActivity with that mode; in an onboarding host
 * it asks the host to check location permission. Back handling, the button label and resume
 * registration also depend on which host is present.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

/**
 * 添加流程中 切换连接方式引导界面
 */
public class DeviceAddWifiConnectionChangeFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {
    public static final String TAG = DeviceAddWifiConnectionChangeFragment.class.getSimpleName();

    private TitleBar titleBar;
    private TextView guideContentView;
    private ImageView guideImageView;
    private Button okButton;

    /**
     * Stays 0 unless the host is AddDeviceBySmartConfigActivity.
     */
    private int onboardMode;
    private int ledStatus;

    public static DeviceAddWifiConnectionChangeFragment newInstance(int ledStatus) {
        Bundle args = new Bundle();
        args.putInt("led_status", ledStatus);
        DeviceAddWifiConnectionChangeFragment fragment = new DeviceAddWifiConnectionChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In the smart-config host, a set connection-changed flag is only cleared and the screen
     * stays. Without the flag, or in any other host, the activity's fragment back stack is popped.
     */
    @Override
    public void onBackPressed() {
        if(getActivity() instanceof AddDeviceBySmartConfigActivity) {
            AddDeviceBySmartConfigActivity activity = (AddDeviceBySmartConfigActivity) getActivity();
            if (activity.isConnectionChanged()) {
                activity.setConnectionChanged(false);
            } else {
                getActivity().getFragmentManager().popBackStack();
            }
        }else {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    @Override
    public void initData() {
        if (getActivity() instanceof AddDeviceBySmartConfigActivity) {
            onboardMode = ((AddDeviceBySmartConfigActivity) getActivity()).getListType();
        }
        ledStatus = getArguments().getInt("led_status");
    }

    @Override
    public void initView(View rootView) {
        // Only a DeviceAddBaseActivity host supplies a title bar. Its back image routes to
        // onClick, which calls onBackPressed.
        if (getActivity() instanceof DeviceAddBaseActivity) {
            titleBar = ((DeviceAddBaseActivity)getActivity()).getTitleBar();
            ((DeviceAddBaseActivity) getActivity()).initTitleBar(titleBar);
            titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        }

        guideContentView = rootView.findViewById(R.id.switch_connect_type_guide_content_tv);
        // The guide text and image come from the shared BaseAddDeviceProducer instance rather than
        // from the layout.
        guideContentView.setText(BaseAddDeviceProducer.getInstance().getDeviceChangeOnboardModeGuideContent(getActivity()));
        guideImageView = rootView.findViewById(R.id.switch_connect_type_iv);
        guideImageView.setImageResource(BaseAddDeviceProducer.getInstance().getDeviceResetGuideImageRes());
        okButton = rootView.findViewById(R.id.device_add_wifi_connection_change_ok_btn);
        okButton.setOnClickListener(this);
        // The onboarding host shows a different label on the same button.
        if(getActivity() instanceof OnBoardingActivity) {
            okButton.setText(R.string.device_add_wifi_connection_change_green);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_wifi_connection_change_ok_btn:
                if(getActivity() instanceof AddDeviceBySmartConfigActivity) {
                    // Passes the mode read in initData along with offline reason 3.
                    OnBoardingActivity.launchWithOfflineReason(getActivity(), onboardMode, 3);
                }else if(getActivity() instanceof OnBoardingActivity){
                    ((OnBoardingActivity) getActivity()).checkLocationPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_add_wifi_connection_change, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Registers as the complete listener with a smart-config host on every resume; other hosts
        // get no listener.
        if(getActivity() instanceof AddDeviceBySmartConfigActivity) {
            ((AddDeviceBySmartConfigActivity) getActivity()).setCompleteListener(this);
        }
    }
}
