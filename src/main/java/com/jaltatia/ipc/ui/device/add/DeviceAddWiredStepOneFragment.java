/*
 * Shows the first wired-add guide screen and fills its picture, guide text, device label and
 * button from the hosting AddDeviceBySmartConfigActivity, plus a per-device resource map from
 * BaseAddDeviceProducer when one exists. onCreate runs initData, which caches the activity and
 * registers the event handler, before onCreateView calls initView, so initView relies on the
 * activity field already being set. Pressing OK either goes straight to step two or, for device
 * type 15, sends an asynchronous status request. Its reply arrives on the main thread through
 * appEventHandler and selects step two or step three, and the handler stays registered until
 * onDestroy.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.Logger;
import base.common.util.AppUtils;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

public class DeviceAddWiredStepOneFragment extends DeviceAddBaseFragment implements
        View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {
    public static final String TAG = DeviceAddWiredStepOneFragment.class.getSimpleName();
    private TitleBar titleBar;
    private TextView guideContentView;
    private Button okButton;
    private AddDeviceBySmartConfigActivity activity;
    /**
     * True only when the onboarding state is 7; it switches the guide text, picture, label, small
     * device image and the tip shown.
     */
    private boolean isNvr;
    /**
     * Reset to false in initView, in the right-icon click and in onDestroyView, and never set true
     * in this class.
     */
    private boolean isClickedRight;
    /**
     * Id of the last status request; only events carrying this id are handled.
     */
    private int requestId;
    /**
     * Holds the activity's list type (getListType) and is passed to recordEvent; it is not the
     * value returned by getDeviceType.
     */
    private int deviceType;
    private IPCAppContext appContext12;


    public static DeviceAddWiredStepOneFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredStepOneFragment fragment = new DeviceAddWiredStepOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Records the back press with code 1 before handing control to the activity.
        recordEvent("", 1, deviceType);
        getActivity().onBackPressed();
    }

    @Override
    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        dataRecordId = activity.getAddType();
        dataRecordPage = "WiredOne";
        deviceType = activity.getListType();
        appContext12 = IpcApplication.instance.getAppContext();
        // Registered here and unregistered in onDestroy, so status replies are delivered for the
        // whole fragment lifetime, even while its view is gone.
        appContext12.registerEventListener(appEventHandler);
    }

    /**
     * A positive id means the request is pending, and the loading view stays until appEventHandler
     * sees the matching reply. Zero or a negative value is treated as an error code and shown as a
     * toast.
     */
    private void requestDeviceStatus() {
        requestId = appContext12.onboardReqGetDeviceStatus(deviceType);
        if (requestId > 0) {
            showLoading(null);
        } else {
            showToast(appContext12.getErrorMessage(requestId));
        }
    }

    @Override
    public void initView(View rootView) {
        isClickedRight = false;
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        // isClickedRight was reset just above, so this always passes 0 as the right image.
        titleBar.setRightImage(isClickedRight ? R.drawable.device_add_tips_light : 0, this);

        isNvr = activity.getOnboardingState() == 7;

        guideContentView = (TextView) rootView.findViewById(R.id.device_add_wired_one_guide_content);
        guideContentView.setText(AppUtils.getHighlightText(isNvr ?
                        R.string.device_add_NVR_one_guide_content : R.string.device_add_wired_one_guide_content,
                R.string.device_add_smartconfig_one_time,
                getActivity(), R.color.theme_highlight_on_bright_bg, null));

        okButton = (Button) rootView.findViewById(R.id.device_add_wired_step_one_ok_btn);
        okButton.setOnClickListener(this);

        ImageView iv = (ImageView) rootView.findViewById(R.id.device_add_smartconfig_one_iv);
        iv.setImageResource(isNvr ?
                R.drawable.device_add_nvr_by_qrcode : R.drawable.device_add_by_smartconfig_step1_wireless_none);
        TextView devTypeTv = rootView.findViewById(R.id.device_add_wired_step_one_dev_tv);
        devTypeTv.setText(isNvr ? R.string.device_add_type_nvr2 : R.string.device_add_type_wired_ipc);

        ImageView tinyDeviceIv = rootView.findViewById(R.id.tiny_device_iv);
        tinyDeviceIv.setVisibility(isNvr ? View.GONE : View.VISIBLE);

        // This local shadows the deviceType field: the resource map is keyed by getDeviceType,
        // while the field holds the list type.
        int deviceType = activity.getDeviceType();
        int onboardingState = activity.getOnboardingState();
        int ledStatus = activity.getLedStatus();
        BaseAddDeviceProducer.ResourceMap resourceMap =
                BaseAddDeviceProducer.getInstance().getResourceMap().get(deviceType);

        // Without a resource map, the defaults set above stay on screen.
        if (resourceMap != null) {
            devTypeTv.setText(resourceMap.getTypeStringResource());

            SparseArray<BaseAddDeviceProducer.SmartConfigStepOneResource> smartConfigStepOneOnboardResourceMap =
                    resourceMap.getSmartConfigStepOneOnboardMap();

            // Only onboarding state 9 with an onboard map uses the state-keyed resource, which
            // shows plain guide text, and if that entry is missing nothing is overridden. Every
            // other case, including a missing onboard map, uses the resource chosen by LED status,
            // whose guide text gets a highlighted keyword.
            if (smartConfigStepOneOnboardResourceMap != null && onboardingState == 9) {
                BaseAddDeviceProducer.SmartConfigStepOneResource smartConfigStepOneOnboardResource = smartConfigStepOneOnboardResourceMap.get(onboardingState);
                if (smartConfigStepOneOnboardResource != null) {
                    iv.setImageResource(smartConfigStepOneOnboardResource.drawable);
                    guideContentView.setText(smartConfigStepOneOnboardResource.guideContent);
                    okButton.setText(smartConfigStepOneOnboardResource.okContent);
                }
            } else {
                BaseAddDeviceProducer.SmartConfigStepOneResource resource = resourceMap.getSmartConfigStepOneResourceByLed(ledStatus);

                if (resource != null) {
                    iv.setImageResource(resource.drawable);
                    guideContentView.setText(AppUtils.getHighlightText(resource.guideContent,
                            R.string.device_add_onboard_wire_guide_keyword,
                            getActivity(), R.color.theme_highlight_on_bright_bg, null));
                    okButton.setText(resource.okContent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_wired_step_one_ok_btn:
                // Checks the activity's device type, not the list-type field. For type 15 the next
                // screen waits for the status reply; otherwise a code 0 event is recorded and step
                // two is shown at once.
                if (activity.getDeviceType() == 15) {
                    requestDeviceStatus();

                } else {
                    recordEvent("", 0, deviceType);
                    activity.showWiredStepTwo();
                }
                break;
            case R.id.title_bar_right_iv:
                isClickedRight = false;
                recordEvent("", 0, deviceType);
                // Shows tip 7 for an NVR and tip 2 otherwise.
                activity.showTip(isNvr ? 7 : 2);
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
        View rootView = inflater.inflate(R.layout.fragment_device_add_wired_step_one, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext12.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isClickedRight = false;
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Replies to other requests are ignored, and the loading view is dismissed only for
            // the matching one.
            if (requestId == event.id) {
                dismissLoading();
                handleDeviceStatus(event);
            }
        }
    };

    /**
     * param0 0 means the request succeeded. The status array then comes from the cloud lookup by
     * the barcode id in lparam when the entrance activity has a password, and from onboarding
     * otherwise. A first element of 0 leads to step two and any other value to step three, and a
     * failed request also falls back to step two.
     */
    private void handleDeviceStatus(IPCAppEvent.AppEvent event) {
        Logger.d(TAG, "GetDeviceStatus: " + event.toString());
        if (event.param0 == 0) {
            int[] deviceStatus = DeviceAddEntranceActivity.sInstance.hasPassword() ?
                    appContext12.cloudOnGetDeviceStatusByBarCode((int) event.lparam) : appContext12.onboardOnGetDeviceStatus();
            int statusCode = deviceStatus[0];
            if (statusCode == 0) {
                activity.showWiredStepTwo();
            } else {
                activity.showWiredStepThree();
            }
        } else {
            activity.showWiredStepTwo();
        }
    }
}
