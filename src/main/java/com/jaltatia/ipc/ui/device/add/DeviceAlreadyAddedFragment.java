/*
 * Shows the "device already added" screen, picking its texts and icon from the bind status and
 * onboarding state passed in the arguments. initData runs from onCreate: it reads the arguments
 * and registers appEventHandler with the shared app context. initView runs from onCreateView and
 * fills the layout. When bind status is 1, the manage button sends an add request, and the handler
 * matches replies by request id. Once it has the device uuid, it either opens the main screen for
 * that device or first reloads the device list and waits for that reply. The listener is removed
 * in onDestroy.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

public class DeviceAlreadyAddedFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    /**
     * The tag is taken from DeviceAddByQRCodeFragment, so this fragment's log lines carry that
     * class's name.
     */
    private static final String logTag = DeviceAddByQRCodeFragment.class.getSimpleName();
    private int bindStatus;
    private int onboardingState;
    private String deviceUuid;
    private SHAppContext shAppContext;

    private boolean isNvr;

    /**
     * Both request ids stay 0 until a request returns a positive id, and the event handler tells
     * replies apart by comparing event.id against them.
     */
    private int addDeviceRequestId;
    private int loadListRequestId;
    private DeviceAddEntranceActivity entranceActivity;

    /**
     * fragmentType is stored under the "onboarding_state" key, and initData reads it back into
     * onboardingState.
     */
    public static DeviceAlreadyAddedFragment newInstance(int bindStatus, int fragmentType) {
        Bundle args = new Bundle();
        args.putInt("bind_status", bindStatus);
        args.putInt("onboarding_state", fragmentType);
        DeviceAlreadyAddedFragment fragment = new DeviceAlreadyAddedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // The cast requires the host to be a DeviceAddEntranceActivity; any other host throws
        // ClassCastException here.
        entranceActivity = (DeviceAddEntranceActivity) this.getActivity();
        bindStatus = getArguments().getInt("bind_status");
        onboardingState = getArguments().getInt("onboarding_state");
        // onboarding states 7 and 8 belong to NVR devices
        isNvr = (onboardingState == 7 || onboardingState == 8);
        // Registering in onCreate pairs with the unregister in onDestroy, so the handler receives
        // events for the whole life of the fragment instance.
        shAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        shAppContext.registerEventListener(appEventHandler);
    }

    @Override
    public void initView(View contentView) {
        TitleBar addWifiDeviceTipsTitleBar = entranceActivity.getTitleBar();
        addWifiDeviceTipsTitleBar.setVisibility(View.VISIBLE);
        entranceActivity.initTitleBar(addWifiDeviceTipsTitleBar);
        addWifiDeviceTipsTitleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        addWifiDeviceTipsTitleBar.setDividerVisible(View.GONE);
        TextView deviceAddTv = (TextView) contentView.findViewById(R.id.device_already_added_tv);
        ImageView layoutIconIv = (ImageView) contentView.findViewById(R.id.device_add_already_layout_iv);
        TextView layoutTypeTv = (TextView) contentView.findViewById(R.id.device_add_already_layout_tv);
        TextView otherTypeTv = (TextView) contentView.findViewById(R.id.device_add_already_others_tv);
        ImageView deviceIconIv = (ImageView) contentView.findViewById(R.id.device_already_added_iv);
        deviceIconIv.setImageResource(BaseAddDeviceProducer.getInstance().getDeviceIconResource());
        TextView deviceBottomTv = (TextView) contentView.findViewById(R.id.device_already_bottom_tv);
        deviceBottomTv.setOnClickListener(this);
        TextView deviceManageBtn = (TextView) contentView.findViewById(R.id.device_already_added_btn);
        deviceManageBtn.setOnClickListener(this);

        // For bind status -1 the "bound by others" text and tips are shown, and both the bottom
        // link and the manage button are hidden, so no add request can be sent from this state.
        if (bindStatus == -1) {
            deviceAddTv.setText(getString(R.string.device_already_added_bind_by_others));
            otherTypeTv.setVisibility(View.VISIBLE);
            otherTypeTv.setText(R.string.device_already_added_bind_others_tips);
            deviceBottomTv.setVisibility(View.GONE);
            deviceManageBtn.setVisibility(View.GONE);
        }
        // The NVR check comes before the device-type check, so onboarding states 7 and 8 never
        // reach the switch below.
        if (isNvr) {
            layoutIconIv.setVisibility(View.GONE);
            layoutTypeTv.setText(R.string.device_add_type_nvr2);
        } else if (BaseAddDeviceProducer.getInstance().getDeviceType() == 0){
            // For example, state 1 or 4 shows the wireless icon and state 2 the wired one; any
            // other state (0, 3, 5 and so on) hides the icon and shows the generic camera text.
            switch (onboardingState){
                case 1:
                case 4:
                    layoutIconIv.setImageResource(R.drawable.device_add_smart_wireless);
                    layoutTypeTv.setText(R.string.device_add_type_wireless_ipc);
                    break;
                case 2:
                    layoutIconIv.setImageResource(R.drawable.device_add_smartconfig_one_wired);
                    layoutTypeTv.setText(R.string.device_add_type_wired_ipc);
                    break;
                default:
                    layoutIconIv.setVisibility(View.GONE);
                    layoutTypeTv.setText(R.string.device_add_type_ipc);
                    break;
            }
        } else {
            // Any non-zero device type gets the wireless icon and the name the producer reports
            // for the device.
            layoutIconIv.setImageResource(R.drawable.device_add_smart_wireless);
            layoutTypeTv.setText(BaseAddDeviceProducer.getInstance().getDeviceName(getActivity(),true));
        }
    }

    @Override
    protected boolean shouldShowStatusBarView() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.device_already_bottom_tv:
                DeviceAddCategoryListActivity.startCategoryList(getActivity());
                break;
            case R.id.device_already_added_btn:
                // Only bind status 1 sends an add request. A positive id means the request went
                // out, and the loading view then stays until enterMainActivity dismisses it. A
                // non-positive id leaves the screen unchanged.
                if (bindStatus == 1) {
                    addDeviceRequestId = shAppContext.devReqAddDeviceByNewQRCode(80, "admin", "", false, 0, entranceActivity.getAddType());
                    if (addDeviceRequestId > 0) {
                        showLoading("");
                    }
                } else {
                    // Any other bind status cancels the tracked events for the current add type,
                    // resets addType to 0 and opens the main screen without a device.
                    DataRecordUtils.cancelTrackEvents(entranceActivity.addType);
                    entranceActivity.addType = 0;
                    MainActivity.startMain(getActivity());
                }
                break;
        }
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.debug(logTag, "on event" + event.toString());
            if (event.id == addDeviceRequestId) {
                // The event buffer is decoded with the platform default charset into the uuid that
                // enterMainActivity later passes to the main screen.
                deviceUuid = new String(event.buffer);
                Logger.debug(logTag, "device uuid:" + deviceUuid);
                boolean found = false;
                for (SHDevBean dev : shAppContext.getDeviceList(true)) {
                    if (dev.uuid.equals(deviceUuid)) {
                        found = true;
                        break;
                    }
                }
                // reload the device list first when the new device is not in it yet
                if (!found && (loadListRequestId = shAppContext.reqLoadList()) > 0) {
                    return;
                } else {
                    enterMainActivity();
                }
            } else if (event.id == loadListRequestId) {
                enterMainActivity();
            }

        }
    };

    /**
     * Shared exit path for both replies: it clears tracking, resets addType, hides the loading
     * view and opens the main screen on deviceUuid.
     */
    private void enterMainActivity() {
        DataRecordUtils.cancelTrackEvents(entranceActivity.addType);
        entranceActivity.addType = 0;
        dismissLoading();
        MainActivity.startMainDevice(getActivity(), deviceUuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_already_added, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(appEventHandler);
    }
}
