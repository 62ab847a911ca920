/*
 * Runs the second step of adding a wired device: it shows a wiring guide, asks the app context for
 * the device's status, and, depending on the reply, moves the parent activity to step three or
 * switches to an error layout. onCreate calls initData, which caches the host activity, app
 * context and list type and registers the event listener. onCreateView then calls initView, which
 * reads those cached values. Device type 15 opens directly in the error layout, and there the OK
 * button goes back instead of retrying. The requestId field links each outgoing status request to
 * the one app event that answers it.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DeviceAddWiredStepTwoFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {

    private static final String TAG = DeviceAddWiredStepTwoFragment.class.getSimpleName();

    private TitleBar titleBar;
    private RelativeLayout normalLayout;

    private RelativeLayout errorLayout;
    private TextView errorTipsView;

    private Button okButton;

    private GifImageView wireGifView;
    private GifImageView wiredImageView;

    /**
     * Host activity cast in initData; initView, onClick and the event handling call it without a
     * null check, so initData has to run first.
     */
    private AddDeviceBySmartConfigActivity activity;
    private IPCAppContext appContext;
    /**
     * Uuid taken from the last matching status event; it starts empty and is passed to
     * recordEvent.
     */
    private String deviceUuid;
    /**
     * Result code of the last status event; 0 until a reply arrives. Pressing the error tips
     * records it.
     */
    private int errorCode;
    /**
     * Id returned by the last status request. A positive value means a request is pending;
     * anything else is an error code for getErrorMessage.
     */
    private int requestId;

    private int addType; // 进入后缓存下来

    private boolean isNvr;
    /**
     * Kept as a field so onMyResume can restore the error layout on freshly inflated views.
     */
    private boolean showingError;

    public static DeviceAddWiredStepTwoFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredStepTwoFragment fragment = new DeviceAddWiredStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Retry path: switch back to the guide layout, then request status again. With no password
     * this uses the onboarding request; with a password it uses the cloud lookup by the entrance
     * activity's device uuid.
     */
    private void retryConnect() {
        showNormalLayout();
        requestDeviceStatus(!DeviceAddEntranceActivity.sInstance.hasPassword());
    }

    @Override
    public void onBackPressed() {
        // Records event code 1 for the back action, then pops this fragment off the activity's
        // fragment manager back stack.
        recordEvent(deviceUuid, 1, addType);
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        addType = activity.getListType();
        showingError = false;
        int onboardingState = activity.getOnboardingState();
        // isNvr picks the NVR artwork in initView, so it must be set before the view is built.
        isNvr = onboardingState == 7 || onboardingState == 8;

        dataRecordId = activity.getAddType();
        dataRecordPage = "WiredTwo";
        deviceUuid = "";
        errorCode = 0;
    }

    @Override
    public void initView(View rootView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        okButton = (Button) rootView.findViewById(R.id.device_add_wired_step_two_ok_btn);
        okButton.setOnClickListener(this);

        normalLayout = (RelativeLayout) rootView.findViewById(R.id.device_add_wired_two_normal_layout);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.device_add_wired_two_error_layout);
        errorTipsView = (TextView) rootView.findViewById(R.id.device_add_wired_error_tips_tv);
        errorTipsView.setOnClickListener(this);

        wireGifView = (GifImageView) rootView.findViewById(R.id.device_add_by_smartconfig_step2_wire_giv);
        // A missing or unreadable GIF only logs an error and leaves the view without the
        // animation; setup carries on.
        try {
            wireGifView.setImageDrawable(new GifDrawable(this.getResources(), isNvr ? R.drawable.nvr_add_2 : R.drawable.device_add_by_smartconfig_step2_wire_gif));
        } catch (IOException e) {
            Logger.error(TAG, getString(R.string.device_add_find_gif_error));
        }

        wiredImageView = (GifImageView) rootView.findViewById(R.id.device_add_wired_two_iv);
        if (isNvr) {
            wiredImageView.setImageResource(R.drawable.device_add_nvr_2_error);
        } else {
            try {
                wiredImageView.setImageDrawable(new GifDrawable(this.getResources(), R.drawable.device_add_by_smartconfig_step2_wire_error_gif));
            } catch (IOException e) {
                Logger.error(TAG, getString(R.string.device_add_find_gif_error));
            }
        }

        // Type 15 skips the guide: it starts in the error layout, hides the guide text and shows a
        // failure title plus a network error line formatted with the producer's device name.
        if (activity.getDeviceType() == 15) {
            showErrorLayout();
            rootView.findViewById(R.id.device_add_wired_two_guide_content).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.device_add_wired_two_guide_title)).setText(R.string.device_add_smartconfig_connect_net_failure_guide_title);
            errorTipsView.setTextColor(ContextCompat.getColor(activity, R.color.text_blue_dark));
            wiredImageView.setImageResource(R.drawable.step2_wireless_err);
            ((TextView) rootView.findViewById(R.id.device_add_wired_net_error)).setText(String.format(getString(R.string.device_add_wired_net_error), BaseAddDeviceProducer.getInstance().getDeviceName(activity, false)));
        }
    }

    /**
     * Sets showingError first so that onMyResume can reapply this state, then restyles the OK
     * button as a retry button.
     */
    public void showErrorLayout() {
        showingError = true;
        normalLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        okButton.setText(getString(R.string.device_connect_wifi_failure_retry));
        okButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setBackground(getResources().getDrawable(R.drawable.selector_common_long_btn_fail));
    }

    /**
     * Mirror of showErrorLayout: it clears the flag and restores the guide layout and the normal
     * button text and background.
     */
    public void showNormalLayout() {
        showingError = false;
        errorLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);

        okButton.setText(getString(R.string.onboarding_device_add_connect_wired_device_guide_positive));
        okButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setBackground(getResources().getDrawable(R.drawable.selector_common_long_btn_normal));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_wired_step_two_ok_btn:
                // On type 15 the OK button only goes back, because that screen never shows a retry
                // flow.
                if (activity.getDeviceType() == 15) {
                    onBackPressed();
                } else {
                    retryConnect();
                }
                break;
            case R.id.device_add_wired_error_tips_tv:
                // Records the last uuid and error code before the parent activity shows its wired
                // network failure screen.
                recordEvent(deviceUuid, errorCode, addType);
                activity.showWiredNetFailure();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs here, before onCreateView, because initView uses the activity, app context
        // and isNvr set by it. onCreate is not called again when the view is re-inflated, so these
        // values persist.
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_wired_step_two, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initData so the app context no longer delivers events
        // here.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        activity.setCompleteListener(this);
        // initView does not restore the error state for non-15 devices, so a re-created view would
        // show the guide until this reapplies the error layout.
        if (showingError) {
            showErrorLayout();
        }
    }

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Filters the shared event stream, so only the reply to this fragment's latest request
            // clears the loading indicator and gets handled.
            if (DeviceAddWiredStepTwoFragment.this.requestId == event.id) {
                dismissLoading(); // 清除Loading
                handleAppEvent(event);
            }
        }
    };

    private void requestDeviceStatus(boolean basedByQrcode) {
        // A true argument (used when there is no password) calls the onboarding status request by
        // addType. Otherwise the cloud QR lookup runs with the entrance activity's uuid and 0.
        requestId = basedByQrcode ? appContext.onboardReqGetDeviceStatus(addType) : appContext.cloudReqGetDeviceStatusByQRCode(DeviceAddEntranceActivity.sInstance.getDeviceUuid(), 0);
        // A positive id means the request went out and its reply will arrive through eventHandler.
        // Otherwise the id itself is shown as an error message.
        if (requestId > 0) {
            showLoading(null);
        } else {
            showToast(appContext.getErrorMessage(requestId));
        }
    }

    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        // The event buffer carries the device uuid as bytes.
        deviceUuid = new String(event.buffer);
        if (DeviceAddEntranceActivity.sInstance.hasPassword()) {
            // With a password, a -10 result takes its detail code from lparam: param0 -10 with
            // lparam 7 gives errorCode 7, while param0 3 gives 3.
            errorCode = event.param0 == -10 ? (int) event.lparam : event.param0;
        } else {
            errorCode = event.param0;
        }
        if (event.param0 == 0) {
            // A successful event is read with the getter that matches the request type. The cloud
            // getter also receives the event's lparam.
            int[] result = !DeviceAddEntranceActivity.sInstance.hasPassword() ? appContext.onboardOnGetDeviceStatus() : appContext.cloudOnGetDeviceStatusByBarCode((int) event.lparam);
            // A first element of 0 counts as not connected and shows the error layout. Any other
            // value records the event and moves to wired step three.
            if (result[0] == 0) {
                showErrorLayout();
            } else {
                recordEvent(deviceUuid, errorCode, addType);
                activity.showWiredStepThree();
            }
        } else {
            showErrorLayout();
        }
    }
}
