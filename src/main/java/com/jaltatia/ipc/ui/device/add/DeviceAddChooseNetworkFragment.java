/*
 * First step of the smart-config add flow, where the user picks a wired or a wireless connection.
 * It gets the list type and the tracking id from the host AddDeviceBySmartConfigActivity, and it
 * configures the host's shared title bar. Each choice records a tracking event with 0 and then
 * asks the host to show the matching first step. Back records the event with 1 and finishes the
 * host activity.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddChooseNetworkFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener{
    private static final String TAG = DeviceAddChooseNetworkFragment.class.getSimpleName();
    /**
     * Host activity, cast in initData; this fragment works only inside
     * AddDeviceBySmartConfigActivity, otherwise the cast throws.
     */
    private AddDeviceBySmartConfigActivity smartConfigActivity;
    private LinearLayout wiredLayout,wirelessLayout;
    private int addType;
    private TitleBar titleBar;

    public DeviceAddChooseNetworkFragment() {
    }

    public static DeviceAddChooseNetworkFragment newInstance() {
        DeviceAddChooseNetworkFragment fragment = new DeviceAddChooseNetworkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so smartConfigActivity is already set when initView uses it.
        initData();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Done on every resume, not once, so this fragment becomes the host's complete listener
        // again whenever this page comes back.
        smartConfigActivity.setCompleteListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_add_choose_network, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onBackPressed() {
        // The second argument is 1 when leaving and 0 when continuing, as in onClick.
        recordEvent("",1, addType);
        getActivity().finish();
    }
    @Override
    public void initData() {
        smartConfigActivity = (AddDeviceBySmartConfigActivity) getActivity();
        addType = smartConfigActivity.getListType();
        dataRecordId = smartConfigActivity.getTrackId();
        // Page name attached to the tracking events of this screen.
        dataRecordPage = "SelectNetType";
    }

    @Override
    public void initView(View view) {
        titleBar = smartConfigActivity.getTitleBar();
        smartConfigActivity.initTitleBar(titleBar);
        // The title bar belongs to the host, but its back icon is routed to this fragment's
        // onClick.
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        wiredLayout = view.findViewById(R.id.choose_wired_connect_layout);
        wiredLayout.setOnClickListener(this);
        wirelessLayout = view.findViewById(R.id.choose_wireless_connect_layout);
        wirelessLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_wired_connect_layout:
                recordEvent("",0, addType);
                smartConfigActivity.showWiredStepOne();
                break;
            case R.id.choose_wireless_connect_layout:
                recordEvent("",0, addType);

                smartConfigActivity.showStepOne();
                break;
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }

    }

}
