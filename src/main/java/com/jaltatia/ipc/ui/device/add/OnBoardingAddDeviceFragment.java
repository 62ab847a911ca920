/*
 * Runs the last steps of onboarding a device as a small state machine. It first sends the home
 * Wi-Fi details. If the onboarding bean reports AP support, it then queries the connect status;
 * either way it joins home Wi-Fi, polls device status until the device is online, and finally
 * issues the add request. Each asynchronous request keeps its returned id, and the two event
 * handlers route incoming results by matching those ids before calling setState with the next step
 * and a result code. setState always resets the views through hideAllLayouts and then lets one
 * show method per state reveal the right layouts. The flow starts on the first onMyResume, and
 * onDestroy unregisters both listeners and drops any pending poll.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.Logger;
import base.common.util.AppUtils;
import common.foundation.util.WifiHelper;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.DeviceBeanForOnboarding;
import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.util.Locale;

/**
 * The host must be an OnBoardingActivity, since initData and several methods cast getActivity() to
 * it. The fragment is its own click listener for the title bar back icon, the confirm button and
 * the retry button.
 */
public class OnBoardingAddDeviceFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    // layouts
    private LinearLayout wifiSendErrorLayout;
    private LinearLayout wifiOkLayout;
    private LinearLayout loadingWifiLayout;
    private LinearLayout dhcpErrorLayout;
    private LinearLayout passwordErrorLayout;
    private LinearLayout ipcLoadingLayout;
    private LinearLayout ipcOkLayout;
    private LinearLayout threeErrorLayout;
    private LinearLayout passwordEnterLayout;
    /**
     * Base and error panels of the soft-AP page. hideAllLayouts shows the normal panel and hides
     * the error one, and several failure paths swap them.
     */
    private RelativeLayout softApNormalLayout;
    private RelativeLayout softApErrorLayout;

    // control
    private TPCommonEditTextCombine passwordInput;
    /**
     * Enabled only while the password field holds text. It is also disabled again each time the
     * password error state is shown.
     */
    private TextView confirmButton;
    /**
     * Routes to retryCurrentState, which restarts from a step chosen by the current state.
     */
    private TextView retryButton;
    private TitleBar titleBar;
    private ProgressBar connectWifiProgress;
    private ProgressBar addDeviceProgress;
    private TextView softApFailTip;
    private TextView softApTip1;
    private TextView softApTip2;
    private TextView softApTip3;
    private ImageView threeImage;
    private EditText ipcLoadingEdit;
    private EditText ipcOkEdit;
    private EditText dhcpErrorEdit;
    private EditText guideContentEdit;
    private EditText smartConfigLoadingEdit;
    private EditText smartConfigOkEdit;

    // device data
    private OnBoardingActivity activity;
    /**
     * Filled from the app context once the Wi-Fi info is sent. Its AP-support flag picks the
     * branch, and its MAC is used to look up the scanned device.
     */
    private DeviceBeanForOnboarding deviceForOnboarding;
    /**
     * Set only by the scan-result branch of appEventHandler. The add-success path reads its id for
     * the device lookup.
     */
    private DeviceBeanFromOnvif onvifDevice;
    /**
     * Home network handed in through newInstance. It is sent to the device, joined by
     * connectHomeWifi and checked by showConnectWifiTips, and it receives the typed password on
     * resubmit.
     */
    private TPWifiScanResult wifiScanResult;
    /**
     * Network taken from the activity's getSelectedWifi. It is joined by connectDeviceAp and
     * checked in showSendWifiState, and its SSID fills the first soft-AP tip.
     */
    private TPWifiScanResult apWifiResult;

    // password check result
    private TPEditTextValidator.SanityCheckResult passwordCheckResult;

    // text link span
    private ClickableSpan retryLinkSpan;
    private ClickableSpan backLinkSpan;

    // request id ( >= 0 , success)
    private int sendWifiRequestId;
    private int queryRequestId;
    private int connectApRequestId;
    /**
     * These two ids come from WifiHelper and are matched against WifiEvent.requestId in
     * connectEventListener, not against app events.
     */
    private int connectHomeRequestId;
    private int discoverRequestId;
    private int addDeviceRequestId;
    private int statusRequestId;

    /**
     * Steps of the flow. updateState dispatches each one to its own show method.
     */
    private static final int STATE_SEND_WIFI = 0;
    private static final int STATE_QUERY_STATUS = 1;
    private static final int STATE_CONFIG_COMPLETE = 2;
    private static final int STATE_CONNECT_WIFI = 3;
    private static final int STATE_DISCOVER = 4;
    private static final int STATE_ADD_DEVICE = 5;
    private static final int STATE_ADD_COMPLETE = 6;
    /**
     * stateResult uses 0 for success and negative values, mostly written as literals, for failure.
     * Show methods treat any nonzero value as failure, except showQueryStatusState, which tells -1
     * apart from the rest.
     */
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_TIMEOUT = -2;
    public static final String TAG = OnBoardingAddDeviceFragment.class.getSimpleName();
    private static final String WIFI_INFO_KEY = "wifiinfo";
    private static final long DISCOVER_TIMEOUT_MS = 30 * 1000;
    private static final long DISCOVER_RETRY_DELAY_MS = 2 * 1000;
    private static final int ROUTE_SUCCESS = 1;
    private static final int ROUTE_NONE = 0;
    private static final int ROUTE_FAILED = -1;
    private static final int ROUTE_TIMEOUT = -2;
    private static final int ROUTE_PASSWORD_ERROR = -3;

    // message
    private int stateResult;
    /**
     * Read from the activity and passed to every device request and lookup.
     */
    private int listType;

    // handler
    private Handler handler;

    /**
     * Current step. Together with stateResult it decides what updateState shows and what
     * retryCurrentState redoes.
     */
    private int state;
    private long discoverStartTime;
    /**
     * Set to 1 before querying and replaced by onboardGetConnectStatus. showQueryStatusState only
     * reacts to -2 and -3, so a query request that fails to start (leaving 1) leads to the generic
     * soft-AP error.
     */
    private int connectStatus;
    private int spareCounter;
    /**
     * True while a step is in progress after a successful show. showExitTips does nothing while it
     * is set, and setState clears it on every transition.
     */
    private boolean stateDone;
    /**
     * Makes onMyResume start the send step once, after the views exist.
     */
    private boolean firstResume = true;
    /**
     * Stops the connect-Wi-Fi dialog from stacking. It is set when the dialog is shown and cleared
     * by the dialog's button handler.
     */
    private boolean tipsShowing;
    private int taskId;

    /**
     * Polls device status until the device is online or the time budget runs out. It is posted by
     * startDiscover and reposted by the status and scan branches of appEventHandler.
     */
    private Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            // add timeout
            if ((System.currentTimeMillis() - discoverStartTime) < DISCOVER_TIMEOUT_MS) {
                statusRequestId = appContext.onboardReqGetDeviceStatus(listType);
                // A request that could not be issued is retried after the same delay. An issued
                // request waits for its event, and the handler reposts this runnable when the
                // device is not yet online.
                if (statusRequestId < 0) {
                    handler.postDelayed(discoverRunnable,
                            DISCOVER_RETRY_DELAY_MS);
                }
            } else {
                // Ends polling: showDiscoverState then shows the failure view for the AP or non-AP
                // path.
                setState(STATE_DISCOVER, RESULT_TIMEOUT);
            }
        }
    };

    private WifiHelper.WifiEventListener connectEventListener = new WifiHelper.WifiEventListener() {
        @Override
        public void onEventMainThread(WifiHelper.WifiEvent event) {
            switch (event.type) {
                // Connection results: each is told apart by which stored request id it carries.
                case 1:
                    if (event.requestId == connectApRequestId) {
                        // A failed join of the AP network is simply requested again at once.
                        if (event.resultCode != 0) {
                            connectDeviceAp();
                        }
                    } else if (event.requestId == connectHomeRequestId) {
                        // On success the state moves to discover before polling starts. On
                        // failure, showConnectWifiState turns the -1 into STATE_DISCOVER with -1
                        // and offers the Wi-Fi tips.
                        if (event.resultCode == 0) {
                            // connect home wifi successfully
                            Logger.debug(TAG, "device discover");
                            setState(STATE_DISCOVER, 0);
                            startDiscover();
                        } else {
                            // connect home wifi failed
                            setState(STATE_CONNECT_WIFI, -1);
                        }
                    }
                    break;
                case 2:
                    // Only this exact event, arriving while the connect status is being queried,
                    // makes the phone rejoin the AP network.
                    if (event.requestId == 0 && event.resultCode == 1) {
                        if (state == STATE_QUERY_STATUS) {
                            connectDeviceAp();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Branches are tried in order and only the first matching id runs, so each reply is handled in
     * one place.
     */
    protected IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == sendWifiRequestId) {
                Logger.debug(TAG, "mSendWifi event");
                if (event.param0 == 0) {
                    Logger.debug(TAG, "mSendWifi OK");
                    deviceForOnboarding = appContext.onboardGetDeviceBeanForOnboarding();
                    // The AP path queries the device's connect status first. The other path goes
                    // straight to joining home Wi-Fi.
                    if (deviceForOnboarding.isSupportAp()) {
                        Logger.debug(TAG, "Device support AP");
                        // Preset so that a query that fails to start shows the generic soft-AP
                        // error rather than the password or DHCP views.
                        connectStatus = 1;
                        setState(STATE_QUERY_STATUS, 0);
                        queryConnectStatus();
                    } else {
                        Logger.debug(TAG, "Device not support AP");
                        setState(STATE_CONNECT_WIFI, 0);
                        connectHomeWifi();
                    }
                } else {
                    setState(STATE_SEND_WIFI, -1);
                }
            } else if (event.id == queryRequestId) {
                Logger.debug(TAG, "query state event");
                if (event.param0 == 0) {
                    Logger.debug(TAG, "query state ok");
                    connectStatus = appContext.onboardGetConnectStatus();
                    // Status 0 keeps the query state as a loading view and moves the phone to home
                    // Wi-Fi. Negative statuses become result -1, which showQueryStatusState splits
                    // by code, and positive ones become -2, the soft-AP error.
                    if (connectStatus == 0) {
                        setState(STATE_QUERY_STATUS, 0);
                        connectHomeWifi();
                    } else if (connectStatus < 0) {
                        setState(STATE_QUERY_STATUS, -1);
                    } else {
                        setState(STATE_QUERY_STATUS, -2);
                    }
                } else {
                    setState(STATE_QUERY_STATUS, -2);
                }
            } else if (addDeviceRequestId == event.id) {
                Logger.debug(TAG, "before add success");
                if (event.param0 == 0) {
                    // Either opens the success screen with the id decoded from the event buffer in
                    // the default charset, or looks the device up and opens the result screen.
                    if (BaseAddDeviceProducer.getInstance().gotoAddSuccessDirectlyWithUuid()) {
                        gotoAddSuccess(new String(event.buffer));
                    } else {
                        deviceBean = appContext.devGetDeviceBeanById(onvifDevice.getId(), listType);
                        gotoAddResult(onvifDevice.getId(), false);
                    }
                } else if (event.param0 == -9) {
                    gotoConnectSuccess();
                } else if (IpcUtils.isSessionInvalidEvent(event)) {
                    // password error
                    Logger.debug(TAG, "password error");
                    setState(STATE_ADD_DEVICE, -1);
                } else {
                    Logger.debug(TAG, "error");
                    showToast(appContext.getErrorMessage(event.param1));
                    setState(STATE_ADD_DEVICE, -1);
                }
            } else if (discoverRequestId == event.id) {
                // Scan-result path: the device is matched by the MAC from the onboarding bean, and
                // if no match is found polling continues.
                boolean getResult = false;
                if (event.param0 == 0) {
                    Logger.debug(TAG, "discover event ok");
                    onvifDevice = appContext.devGetScannedDeviceByMac(deviceForOnboarding.getDeviceMac());
                    if (onvifDevice != null) {
                        getResult = true;
                        Logger.debug(TAG, "OnvifEvent : " + onvifDevice.getIp() + " " + onvifDevice.getMac());
                        setState(STATE_ADD_DEVICE, 0);
                        addDevice();
                    }
                }
                // Reposting keeps polling within the 30 s budget that discoverRunnable checks.
                if (!getResult) {
                    handler.postDelayed(discoverRunnable, DISCOVER_RETRY_DELAY_MS);
                }
            } else if (event.id == statusRequestId) {
                boolean getResult = false;
                if (event.param0 == 0) {
                    Logger.debug(TAG, "get device status ok");
                    int[] statusList = appContext.onboardOnGetDeviceStatus();
                    // Index 2 carries a device type, with -1 meaning none reported. A changed type
                    // is stored and the texts and icon are reloaded so the page matches it.
                    int deviceTypeValue = statusList[2];
                    if (deviceTypeValue != -1
                            && deviceTypeValue != BaseAddDeviceProducer.getInstance().getDeviceType()) {
                        // background change device type , update ui
                        BaseAddDeviceProducer.getInstance().setDeviceType(deviceTypeValue);
                        refreshTexts();
                    }
                    // Index 0 equal to 1 is taken as online and triggers the add request. Any
                    // other value keeps polling.
                    if (statusList[0] == 1) {
                        getResult = true;
                        Logger.debug(TAG, "device is online");
                        setState(STATE_ADD_DEVICE, 0);
                        addDevice();
                    }
                }
                if (!getResult) {
                    handler.postDelayed(discoverRunnable, DISCOVER_RETRY_DELAY_MS);
                }
            }
        }
    };

    /**
     * Shows both completed steps together.
     */
    private void showAddCompleteState() {
        wifiOkLayout.setVisibility(View.VISIBLE);
        ipcOkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On failure the three-part error, the retry button and, if the phone is off home Wi-Fi, the
     * connect tips are shown.
     */
    private void showAddDeviceState() {
        if (stateResult == 0) {
            wifiOkLayout.setVisibility(View.VISIBLE);
            ipcLoadingLayout.setVisibility(View.VISIBLE);
            stateDone = true;
        } else {
            wifiOkLayout.setVisibility(View.VISIBLE);
            ipcLoadingLayout.setVisibility(View.GONE);
            threeErrorLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            showConnectWifiTips();
        }
    }

    private void showConfigCompleteState() {
        loadingWifiLayout.setVisibility(View.GONE);
        wifiOkLayout.setVisibility(View.VISIBLE);
        ipcLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On success the AP path shows Wi-Fi done plus device loading, and the non-AP path shows Wi-Fi
     * loading.
     */
    private void showConnectWifiState() {
        if (stateResult == 0) {
            if (deviceForOnboarding.isSupportAp()) {
                wifiOkLayout.setVisibility(View.VISIBLE);
                ipcLoadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingWifiLayout.setVisibility(View.VISIBLE);
            }
            stateDone = true;
        } else {
            // The nested setState replaces the state with STATE_DISCOVER and redraws, so a connect
            // failure is always left as a discover failure. The tips call after it is kept from
            // stacking by tipsShowing.
            setState(STATE_DISCOVER, -1);
            showConnectWifiTips();
        }
    }

    /**
     * Failure view depends on the path: the AP path uses the three-part error with retry, and the
     * non-AP path swaps to the soft-AP error panel with its retry and back links.
     */
    private void showDiscoverState() {
        if (deviceForOnboarding.isSupportAp()) {
            if (stateResult == 0) {
                wifiOkLayout.setVisibility(View.VISIBLE);
                ipcLoadingLayout.setVisibility(View.VISIBLE);
                stateDone = true;
            } else {
                wifiOkLayout.setVisibility(View.VISIBLE);
                ipcLoadingLayout.setVisibility(View.GONE);
                threeErrorLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                showConnectWifiTips();
            }
        } else {
            if (stateResult == 0) {
                loadingWifiLayout.setVisibility(View.VISIBLE);
                stateDone = true;
            } else {
                softApNormalLayout.setVisibility(View.GONE);
                softApErrorLayout.setVisibility(View.VISIBLE);
                showConnectWifiTips();
            }
        }
    }

    /**
     * Result -1 is split by connectStatus: -2 asks for the password again, -3 shows the DHCP error
     * with retry, and anything else shows the soft-AP error. Other nonzero results go straight to
     * the soft-AP error.
     */
    private void showQueryStatusState() {
        Logger.debug(TAG, "update connect status");
        if (stateResult == 0) {
            loadingWifiLayout.setVisibility(View.VISIBLE);
            stateDone = true;
        } else if (stateResult == -1) {
            if (connectStatus == -2) {
                // password error
                passwordErrorLayout.setVisibility(View.VISIBLE);
                passwordEnterLayout.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.VISIBLE);
                // Focus is forced on the inner edit text and the keyboard opened so the user can
                // type at once. Confirm stays disabled until the field has text.
                passwordInput.getClearEditText().setFocusable(true);
                passwordInput.getClearEditText().requestFocusFromTouch();
                AppUtils.showSoftInput((Context) getActivity());
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
            } else if (connectStatus == -3) {
                // dhcp error
                dhcpErrorLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            } else {
                softApNormalLayout.setVisibility(View.GONE);
                softApErrorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            softApNormalLayout.setVisibility(View.GONE);
            softApErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure, if the phone is no longer on the AP network, a disconnect dialog is shown as
     * well as the error and retry.
     */
    private void showSendWifiState() {
        if (stateResult == 0) {
            loadingWifiLayout.setVisibility(View.VISIBLE);
            stateDone = true;
        } else {
            wifiSendErrorLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            if (!WifiHelper.getInstance(getActivity().getApplicationContext()).isConnected(apWifiResult.getSsid())) {
                IpcUtils.showWifiDisconnectDialog(getActivity(), TAG);
            }
        }
    }

    /**
     * Called only from setState, right after hideAllLayouts, so each show method mainly turns on
     * the views its step needs.
     */
    private void updateState() {
        switch (state) {
            case STATE_SEND_WIFI:
                Logger.debug(TAG, "STATE_SEND_WIFI");
                showSendWifiState();
                break;
            case STATE_QUERY_STATUS:
                Logger.debug(TAG, "STATE_QUERY_STATUS");
                showQueryStatusState();
                break;
            case STATE_CONFIG_COMPLETE:
                Logger.debug(TAG, "STATE_CONFIG_COMPLETE");
                showConfigCompleteState();
                break;
            case STATE_CONNECT_WIFI:
                Logger.debug(TAG, "STATE_CONNECT_WIFI");
                showConnectWifiState();
                break;
            case STATE_DISCOVER:
                Logger.debug(TAG, "STATE_DISCOVER");
                showDiscoverState();
                break;
            case STATE_ADD_DEVICE:
                Logger.debug(TAG, "STATE_ADD_DEV");
                showAddDeviceState();
                break;
            case STATE_ADD_COMPLETE:
                Logger.debug(TAG, "STATE_ADD_COMPLETE");
                showAddCompleteState();
                break;
            default:
                break;
        }
    }

    /**
     * A negative id means the request was not issued, so the send step fails at once. Otherwise
     * the step shows as loading until the matching event arrives.
     */
    private void sendWifiInfo() {
        sendWifiRequestId = appContext.onboardReqSendWifiInfo(wifiScanResult);
        Logger.debug(TAG, "send wifi info function");
        if (sendWifiRequestId < 0) {
            setState(STATE_SEND_WIFI, -1);
        } else {
            setState(STATE_SEND_WIFI, 0);
        }
    }

    /**
     * The dialog is built on every call but shown only when none is already up. Button 2 opens the
     * system Wi-Fi settings, and both buttons clear tipsShowing.
     */
    private void showConnectWifiTips() {
        if (!WifiHelper.getInstance(getActivity().getApplicationContext()).isConnected(wifiScanResult.getSsid())) {
            DialogFragment dialogFragment = TipsDialog.newInstance(getString(R.string.device_add_connect_wifi_tips),
                    wifiScanResult.getSsid(), false, false)
                    .setButtonText(2,
                            getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1,
                            getString(R.string.device_add_cancel))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            tipsShowing = false;
                            if (which == 2) {
                                AppUtils.openWifiSettings(getActivity());
                            }
                        }
                    });

            if (!tipsShowing) {
                tipsShowing = true;
                dialogFragment.show(getFragmentManager(), TipsDialog.TAG);
            }
        }
    }


    /**
     * Runs from onCreate before onCreateView, so apWifiResult and the link spans exist by the time
     * initView uses them.
     */
    @Override
    public void initData() {
        activity = (OnBoardingActivity) getActivity();
        WifiHelper.getInstance(activity.getApplicationContext()).registerListener(connectEventListener);
        // reset flag
        activity.setLocationPermissionDenied(false);
        listType = activity.getListType();
        Logger.debug(TAG, "listtype" + listType);
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        // Reads back the network stored by newInstance under the same key.
        wifiScanResult = (TPWifiScanResult) getArguments().getSerializable(WIFI_INFO_KEY);
        apWifiResult = activity.getSelectedWifi();
        handler = new Handler();
        state = STATE_SEND_WIFI;
        stateResult = 0;
        stateDone = false;
        passwordCheckResult = null;
        // Both link spans drop the underline. The retry link redoes the current step and the back
        // link shows the reset page.
        retryLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                retryCurrentState();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        backLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).showResetFragment();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Binds views, sets up the password field, title bar and tip links, then fills the device-type
     * dependent texts.
     */
    @Override
    public void initView(View rootView) {
        wifiSendErrorLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_wifi_message_send_error_layout);
        wifiOkLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_wifi_ok_layout);
        loadingWifiLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_loading_wifi_layout);
        dhcpErrorLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_three_error_dhcp_layout);
        passwordErrorLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_three_error_password_layout);
        ipcLoadingLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_ipc_loading_layout);
        ipcOkLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_ipc_ok_layout);
        passwordEnterLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_password_enter_layout);
        threeErrorLayout = (LinearLayout) rootView.findViewById(R.id.onboarding_device_add_three_error_layout);
        softApNormalLayout = (RelativeLayout) rootView.findViewById(R.id.device_add_softap_normal_layout);
        softApErrorLayout = (RelativeLayout) rootView.findViewById(R.id.device_add_softap_error_tip_layout);
        // 输入密码
        passwordInput = (TPCommonEditTextCombine) rootView.findViewById(R.id.onboard_add_password_input_edt);
        // Needs passwordInput bound and is called before confirmButton is looked up. Its listeners
        // only touch confirmButton once text changes or the editor action fires.
        initPasswordInput();

        confirmButton = (TextView) rootView.findViewById(R.id.onboarding_device_add_confirm_btn);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        retryButton = (TextView) rootView.findViewById(R.id.onboarding_device_add_retry_btn);
        retryButton.setOnClickListener(this);
        connectWifiProgress = (ProgressBar) rootView.findViewById(R.id.dialog_loading_connect_wifi_progress_bar);
        addDeviceProgress = (ProgressBar) rootView.findViewById(R.id.dialog_loading_add_device_progress_bar);
        titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        // onboarding title bar
        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        // Back icon clicks come to onClick, which asks for exit confirmation.
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        softApFailTip = (TextView) rootView.findViewById(R.id.device_add_softap_fail_tip_tv);
        softApFailTip.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.onboarding_device_add_fail, false));
        softApTip1 = (TextView) rootView.findViewById(R.id.device_add_softap_tip1_tv);
        softApTip2 = (TextView) rootView.findViewById(R.id.device_add_softap_tip2_tv);
        softApTip3 = (TextView) rootView.findViewById(R.id.device_add_softap_tip3_tv);
        // The first soft-AP tip embeds the AP network's SSID into a format string.
        softApTip1.setText(String.format(Locale.getDefault(),
                getString(R.string.device_add_softap_error_tip_1), apWifiResult.getSsid()));
        // The link covers characters 0 up to the length of the separate click string; for a
        // 5-character click text, characters 0 to 4 become the link.
        softApTip2.setText(createLinkText(retryLinkSpan, 0,
                getString(R.string.device_add_softap_error_tip_2_click).length(),
                getString(R.string.device_add_softap_error_tip_2)));
        // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
        softApTip2.setMovementMethod(LinkMovementMethod.getInstance());
        softApTip3.setText(createLinkText(backLinkSpan, 0,
                getString(R.string.device_add_softap_error_tip_3_click).length(),
                getString(R.string.device_add_softap_error_tip_3)));
        softApTip3.setMovementMethod(LinkMovementMethod.getInstance());

        ipcLoadingEdit = (EditText) rootView.findViewById(R.id.onboarding_device_add_ipc_loading_et);
        ipcOkEdit = (EditText) rootView.findViewById(R.id.onboarding_device_add_ipc_ok_et);
        dhcpErrorEdit = (EditText) rootView.findViewById(R.id.onboarding_device_add_three_error_dhcp_et);
        guideContentEdit = (EditText) rootView.findViewById(R.id.guide_content_tv);
        smartConfigLoadingEdit = (EditText) rootView.findViewById(R.id.device_add_softap_three_loading_et);
        smartConfigOkEdit = (EditText) rootView.findViewById(R.id.device_add_softap_connect_wifi_ok_et);
        threeImage = (ImageView) rootView.findViewById(R.id.onboard_add_device_three_iv);

        // Called again from the status branch when the device type changes.
        refreshTexts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                showExitTips();
                break;
            case R.id.onboarding_device_add_confirm_btn:
                submitPassword();
                break;
            case R.id.onboarding_device_add_retry_btn:
                retryCurrentState();
                break;
            default:
                break;
        }
    }

    /**
     * Data and listeners are set up here, before the view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_add_device, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Unregistering and removing the runnable stop any late event or poll from touching a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WifiHelper.getInstance(activity.getApplicationContext()).unregisterListener(connectEventListener);
        appContext.unregisterEventListener(appEventHandler);
        handler.removeCallbacks(discoverRunnable);
        appContext.appCancelTask(taskId);
    }

    /**
     * The first resume starts the flow. Later resumes, such as a return from Wi-Fi settings,
     * redraw a failed connect or discover step so the tips check runs again.
     */
    @Override
    public void onMyResume() {
        super.onMyResume();
        // setState runs twice here because sendWifiInfo sets the send state again from its own
        // request result.
        if (firstResume) {
            firstResume = false;
            setState(STATE_SEND_WIFI, 0);
            sendWifiInfo();
        }
        // A failed connect step is redrawn as a discover failure with the same result.
        if (state == STATE_CONNECT_WIFI) {
            if (stateResult != 0) {
                setState(STATE_DISCOVER, stateResult);
            }
        }
        if (state == STATE_DISCOVER) {
            if (stateResult != 0) {
                setState(STATE_DISCOVER, stateResult);
            }
        }
    }

    /**
     * Uses a fixed user and empty password. An id below zero shows its error text and fails the
     * step without waiting for an event.
     */
    private void addDevice() {
        Logger.debug(TAG, "Add device function");
        // The port is parsed from a string resource, so a non-numeric value would throw
        // NumberFormatException.
        addDeviceRequestId = appContext.devReqAddDeviceByNewQRCode(
                Integer.parseInt(getString(R.string.device_add_detail_input_port_edt)),
                "admin", "", true, listType, 0);
        if (addDeviceRequestId < 0) {
            showToast(appContext.getErrorMessage(addDeviceRequestId));
            setState(STATE_ADD_DEVICE, -1);
        }
    }

    /**
     * The returned id is matched in connectEventListener, and a failed result triggers this call
     * again.
     */
    private void connectDeviceAp() {
        connectApRequestId = WifiHelper.getInstance(getActivity().getApplicationContext())
                .connectWifi(apWifiResult, true);
    }

    /**
     * Its result, matched by id in connectEventListener, either starts discovery or fails the
     * step.
     */
    private void connectHomeWifi() {
        Logger.debug(TAG, "connect home wifi");
        connectHomeRequestId = WifiHelper.getInstance(getActivity().getApplicationContext())
                .connectWifi(wifiScanResult, false);
    }

    /**
     * The first poll runs after the retry delay, not at once, and the 30 s budget counts from
     * here.
     */
    private void startDiscover() {
        Logger.debug(TAG, "enter discover");
        discoverStartTime = System.currentTimeMillis();
        handler.postDelayed(discoverRunnable, DISCOVER_RETRY_DELAY_MS);
    }

    /**
     * Only an empty check runs in real time: the confirm button follows the text, and full
     * validation goes through the validator below.
     */
    private void initPasswordInput() {
        // set icons
        passwordInput.setLeftHintIcons(R.drawable.device_add_password_nor, R.drawable.common_pwd_act,
                R.drawable.common_pwd_err, R.drawable.device_add_password_show_on);
        // set hint text
        passwordInput.setHint((String) null, R.string.common_enter_password);
        // set error tips
        passwordInput.setShowRealTimeErrorMsg(false);
        // set text changed listener
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                confirmButton.setEnabled(!editable.toString().equals(""));
            }
        });
        // set password input check
        passwordInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText tpCommonEditText, String pwd) {
                // The assignment caches the last check so isPasswordValid can read it on submit.
                return passwordCheckResult = IpcApplication.instance.getAppContext()
                        .devSanityCheck(pwd, "key", "default_ap", "wlan");
            }
        });
        // set submit action when 'enter' key down
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter submits only when confirm is enabled. Otherwise it just hides the
                // keyboard.
                if (confirmButton.isEnabled()) {
                    submitPassword();
                } else {
                    AppUtils.hideSoftInput((Context) getActivity());
                }
            }
        });
    }

    /**
     * Resends the Wi-Fi info with the new password, restarting from the send step.
     */
    private void submitPassword() {
        AppUtils.hideSoftInput(confirmButton, getActivity());
        passwordInput.getClearEditText().clearFocus();
        // Nothing is sent while no validation has run, since passwordCheckResult stays null until
        // then.
        if (isPasswordValid()) {
            wifiScanResult.setPassword(passwordInput.getText());
            sendWifiInfo();
        }
    }

    /**
     * The finishing activity still serves as the launch context, since getActivity() stays
     * non-null after finish().
     */
    private void gotoConnectSuccess() {
        if (getActivity() == null)
            return;
        if (DeviceAddEntranceActivity.sInstance != null)
            DeviceAddEntranceActivity.sInstance.setHasResult(true);
        getActivity().finish();
        DeviceConnectSuccessActivity.launch(getActivity());
    }

    /**
     * Valid means a check has run and its error code is zero or above.
     */
    private boolean isPasswordValid() {
        return passwordCheckResult != null
                && passwordCheckResult.errorCode >= 0;
    }

    /**
     * A negative id fails the query step without waiting for an event.
     */
    private void queryConnectStatus() {
        Logger.debug(TAG, "query state");
        queryRequestId = appContext.onboardReqQueryConnectStatus();
        if (queryRequestId < 0) {
            setState(STATE_QUERY_STATUS, -1);
        }
    }

    /**
     * Every text here comes from the producer for the current device type, so a type change must
     * call this to keep the page consistent.
     */
    private void refreshTexts() {
        ipcLoadingEdit.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.onboarding_device_add_ipc_loading, true));
        ipcOkEdit.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.onboarding_device_add_ipc_ok, true));
        dhcpErrorEdit.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.onboarding_device_add_three_error_dhcp, false));
        guideContentEdit.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.device_add_softap_error_tip_guide_content, false));
        smartConfigLoadingEdit.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(
                getActivity(), R.string.device_add_smartconfig_three_loading, false));
        smartConfigOkEdit.setText(BaseAddDeviceProducer.getInstance()
                .getTextByResourceId(getActivity(), R.string.device_add_smartconfig_three_ok, false));
        threeImage.setImageResource(
                BaseAddDeviceProducer.getInstance().getDeviceIconResource());
    }

    /**
     * Shown only while stateDone is false. Button 2 returns to the entrance and opens the first
     * main tab; button 1 just closes.
     */
    public void showExitTips() {
        if (stateDone) {
            return;
        }
        TipsDialog.newInstance(getString(R.string.onboarding_device_add_three_error_back_tip), "",
                false, false)
                .setButtonText(2, getString(R.string.onboarding_device_add_three_error_exit))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            ((OnBoardingActivity) getActivity()).backToEntrance();
                            MainActivity.startMainTab(getActivity(), 0);
                        }
                    }
                })
                .show(getFragmentManager(), TAG);
    }

    /**
     * Resets every step view to its base: the soft-AP normal panel visible and all the rest gone.
     */
    public void hideAllLayouts() {
        softApNormalLayout.setVisibility(View.VISIBLE);
        softApErrorLayout.setVisibility(View.GONE);
        wifiSendErrorLayout.setVisibility(View.GONE);
        wifiOkLayout.setVisibility(View.GONE);
        loadingWifiLayout.setVisibility(View.GONE);
        dhcpErrorLayout.setVisibility(View.GONE);
        passwordErrorLayout.setVisibility(View.GONE);
        ipcLoadingLayout.setVisibility(View.GONE);
        threeErrorLayout.setVisibility(View.GONE);
        ipcOkLayout.setVisibility(View.GONE);
        passwordEnterLayout.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Send and query failures restart from sending the Wi-Fi info. Discover failures rejoin home
     * Wi-Fi, add failures reissue the add, and a connect-step retry does nothing.
     */
    public void retryCurrentState() {
        switch (state) {
            case STATE_SEND_WIFI:
            case STATE_QUERY_STATUS:
                setState(STATE_SEND_WIFI, 0);
                sendWifiInfo();
                break;
            case STATE_CONNECT_WIFI:
                break;
            case STATE_DISCOVER:
                setState(STATE_CONNECT_WIFI, 0);
                connectHomeWifi();
                break;
            case STATE_ADD_DEVICE:
                setState(STATE_ADD_DEVICE, 0);
                addDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once detached. Otherwise it marks the entrance as having a result, finishes and
     * opens the success screen with the id.
     */
    public void gotoAddSuccess(String deviceId) {
        if (getActivity() == null) {
            return;
        }
        if (DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.setHasResult(true);
        }
        getActivity().finish();
        DeviceAddSuccessActivity.showAddResult(getActivity(), deviceId, 1);
    }

    /**
     * Order matters: fields are set before hideAllLayouts and updateState, because the show
     * methods read state, stateResult and may set stateDone back to true.
     */
    private void setState(int newState, int newStateResult) {
        state = newState;
        stateResult = newStateResult;
        stateDone = false;
        hideAllLayouts();
        updateState();

    }

    /**
     * How the stack is closed depends on the activity's setting flag and offline reason 2 or 3.
     * Every branch then opens the same result screen.
     */
    public void gotoAddResult(long deviceId, boolean isCloudDevice) {
        if (getActivity() == null) {
            return;
        }
        if (((OnBoardingActivity) getActivity()).isFromSetting()) {
            getActivity().finish();
            ((OnBoardingActivity) getActivity()).finishWithResult(deviceId, listType, true);
        } else if (((OnBoardingActivity) getActivity()).getOfflineReason() == 2) {
            getActivity().finish();
            AddDeviceBySmartConfigActivity.INSTANCE.finish();
        } else if (((OnBoardingActivity) getActivity()).getOfflineReason() == 3) {
            DeviceAddEntranceActivity.sInstance.setHasResult(true);
            ((OnBoardingActivity) getActivity()).finishWithResult(deviceId, listType, false);
            AddDeviceBySmartConfigActivity.INSTANCE.finish();
            getActivity().finish();
        } else {
            DeviceAddEntranceActivity.sInstance.setHasResult(true);
            getActivity().finish();
        }

        // Reached after the activity has finished in each branch, so it relies on getActivity()
        // still returning the finishing activity.
        DeviceAddSuccessActivity2.launch(getActivity(), deviceId, listType, isCloudDevice, 1, false);
    }

    /**
     * Adds a click span and a highlight colour over the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at the edges out of the link.
     */
    private SpannableString createLinkText(ClickableSpan clickableSpan, int start, int end, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.theme_highlight_on_dark_bg)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Stores the home network under WIFI_INFO_KEY, where initData reads it back.
     */
    public static OnBoardingAddDeviceFragment newInstance(TPWifiScanResult wifiScanResult) {
        Bundle args = new Bundle();
        args.putSerializable(WIFI_INFO_KEY, wifiScanResult);
        OnBoardingAddDeviceFragment fragment = new OnBoardingAddDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
