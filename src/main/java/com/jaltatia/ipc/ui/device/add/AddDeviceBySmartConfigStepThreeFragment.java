/*
 * Runs the last onboarding step. It sends the Wi-Fi credentials to the device through a
 * smart-config request, then asks the app context to add the device, and it shows progress and
 * result views along the way. Control runs from startSmartConfig to a smart-config event, then
 * onSmartConfigSuccess, then startQrCodeAdd, then an add event handled by handleAddEvent, which
 * opens a success, password or failure screen. appEventHandler tells the two kinds of reply apart
 * by comparing each event id with the ids the two requests returned. progressState is shared by
 * updateViewState and both progress animators, so each animator moves the bar only while its own
 * step is current.
 */
package com.jaltatia.ipc.ui.device.add;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import base.common.util.Logger;
import common.foundation.util.NetworkUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.CommonWithPicEditTextDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Besides handling clicks, it is registered with the host activity as the complete and exit
 * listener on every resume, so the activity can call onExit when the user leaves the flow.
 */
public class AddDeviceBySmartConfigStepThreeFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener, DeviceAddBaseActivity.ExitListener {

    public final static String LOG_TAG = AddDeviceBySmartConfigStepThreeFragment.class.getSimpleName();

    /**
     * Values for progressState. updateViewState maps each one to a set of visible layouts. While
     * the activity reports an add device id other than -1, only the first two of them are ever
     * drawn.
     */
    private final static int STATE_SMART_CONFIG = 0x00;
    private final static int STATE_CONNECT_WIFI_FAILED = 0x01;
    private final static int STATE_CONNECT_WIFI_OK = 0x02;
    private final static int STATE_ADDING_DEVICE = 0x03;
    private final static int STATE_ADD_FAILED = 0x04;
    private final static int STATE_ADD_SUCCESS = 0x05;

    /**
     * The first attempt (activity.getPendingCount() == 0) waits 90 s; later attempts wait 30 s.
     */
    private final static int LONG_TIMEOUT_SECONDS = 90;
    private final static int SHORT_TIMEOUT_SECONDS = 30;
    private final static int QR_ANIM_SECONDS = 10;
    private final static int DEFAULT_ANIM_SECONDS = 10;

    /**
     * Both the full value of the progress bar and the scale of the easing formula in both
     * animators, so a progress of 100 fills the bar.
     */
    private final static int MAX_PROGRESS = 100;

    private LinearLayout connectWifiLoadingLayout;
    private LinearLayout connectWifiOkLayout;
    private LinearLayout addingLayout;
    private LinearLayout addDeviceOkLayout;
    private LinearLayout addDeviceErrorLayout;
    private TextView voiceErrorText;
    private LinearLayout connectWifiErrorLayout;
    private RelativeLayout ledErrorLayout;
    private TextView redErrorText;
    private TextView redErrorTipText;
    private TextView redOkButton;
    private TextView localWifiErrorText;
    private GifImageView wirelessImage;

    private ProgressBar progressBar;

    private ValueAnimator smartConfigAnimator;
    private ValueAnimator onlineAnimator;

    /**
     * ledStatus chooses which LED error texts appear when smart config fails; initView and the
     * click handlers react to the values 1 and 2.
     */
    private int ledStatus;
    /**
     * listType 0 turns on the DataRecordUtils tracking calls and the add-failed failure screen.
     * Value 1 skips the LED error page when smart config fails.
     */
    private int listType;
    /**
     * Decides whether the voice error link is shown during smart config; set once in initData from
     * the QR-code speaker type or the producer default.
     */
    private boolean hasSpeaker;

    /**
     * Return value of onboardReqSmartConfig; appEventHandler compares it with event.id to route
     * smart-config replies. Negative means the request was not started.
     */
    private int smartConfigSessionId;
    /**
     * Return value of devReqAddDeviceByNewQRCode, matched against event.id for add replies. It is
     * replaced on every add attempt, so replies to an earlier attempt no longer match.
     */
    private int qrCodeRequestId;
    private int addType;
    /**
     * Current step, read by the animator update listeners. It is changed before an animator is
     * ended, so the animator's final frame does not overwrite the bar.
     */
    private int progressState;

    private Drawable progressBackground;
    private AddDeviceBySmartConfigActivity activity;
    private String ssid;
    private String password;
    /**
     * Seconds sent to onboardReqSmartConfig. initView sets it before calling startSmartConfig with
     * the same number, so the request and the animation share one length.
     */
    private int timeoutSeconds;
    /**
     * Port for the add request. It starts at 80, is replaced by the port dialog, and is reused by
     * every later retry.
     */
    private int localPort = 80;
    /**
     * Set when the smart-config request starts; recordSmartConfigTime reports the elapsed
     * milliseconds and then zeroes it.
     */
    private long smartConfigStartTime;
    /**
     * Buffer and result code of the latest event. recordEvent and the tracking calls report them;
     * onExit turns an errorCode of 0 into 1.
     */
    private String eventBuffer;
    private int errorCode;

    protected long deviceId;
    private String onboardMode = "";    //keep new onboard mode for the retry of smart config.
    /**
     * Starts at 1 and is set to 0 after the first password screen opens, so for result -51281 the
     * count handed over is 9 the first time and 10 afterwards.
     */
    private int passwordRetryCount;
    private TitleBar titleBar;
    private TextView guideTitleText;

    /**
     * Stores the four values in the fragment arguments under the keys that initData reads back.
     * Arguments are kept when the framework recreates the fragment, unlike constructor fields.
     */
    public static AddDeviceBySmartConfigStepThreeFragment newInstance(int ledStatus, String ssid, String pwd, int listType) {
        Bundle args = new Bundle();
        args.putInt("list_type", listType);
        args.putInt("setting_led_status", ledStatus);
        args.putString("setting_ssid", ssid);
        args.putString("setting_pwd", pwd);
        AddDeviceBySmartConfigStepThreeFragment fragment = new AddDeviceBySmartConfigStepThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // Requires the host to be AddDeviceBySmartConfigActivity; any other host fails this cast
        // with ClassCastException.
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        Bundle bundle = getArguments();
        listType = bundle.getInt("list_type");
        ssid = bundle.getString("setting_ssid");
        password = bundle.getString("setting_pwd");
        ledStatus = bundle.getInt("setting_led_status");
        appContext = IpcApplication.instance.getAppContext();
        // Registered here and removed in onDestroy, so events reach this fragment for its whole
        // lifetime, even while its view is gone.
        appContext.registerEventListener(appEventHandler);
        addType = activity.getOfflineReason();
        // Hands the chosen SSID and password, together with the phone's current network and
        // connection info, to the activity.
        activity.setWifiInfo(ssid, password, AppUtils.getPhoneNetworkInfo(getActivity()),
                NetworkUtils.getInstance(getActivity().getApplication()).getConnectionInfo());
        passwordRetryCount = 1;
        // A QR-code speaker type of -1 falls back to the producer default; any other value means a
        // speaker unless it is 0.
        if (appContext.onboardGetSpeakerTypeByQRCode() == -1) {
            hasSpeaker = BaseAddDeviceProducer.getInstance().hasVoiceDefault();
        } else {
            hasSpeaker = appContext.onboardGetSpeakerTypeByQRCode() != 0;
        }

        // These inherited fields feed the recordEvent calls made throughout this class.
        dataRecordId = activity.getAddType();
        dataRecordPage = "DeviceAdd";
        pageStartTime = System.currentTimeMillis();
        eventBuffer = "";
        errorCode = 0;
    }

    @Override
    public void initView(View contentView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        guideTitleText = contentView.findViewById(R.id.smartconfig_three_guide_title_tv);
        // An addType of 1, taken from activity.getOfflineReason in initData, switches the guide
        // title to the second text.
        if (addType == 1){
            guideTitleText.setText(getString(R.string.device_add_smartconfig_three_guide_title_two));
        }

        ((TextView) contentView.findViewById(R.id.device_add_connect_wifi_loading_tv)).
                setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_loading, false));

        wirelessImage = contentView.findViewById(R.id.device_add_smartconfig_three_wireless_iv);

        progressBar = contentView.findViewById(R.id.device_add_smartconfig_progressbar);

        connectWifiLoadingLayout = contentView.findViewById(R.id.device_add_smartconfig_three_connect_wifi_loading_layout);

        connectWifiOkLayout = contentView.findViewById(R.id.device_add_smartconfig_three_connect_wifi_ok_layout);
        ((EditText) contentView.findViewById(R.id.device_add_smartconfig_three_ok_et)).
                setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_ok, false));

        addingLayout = contentView.findViewById(R.id.device_add_smartconfig_three_adding_layout);
        ((EditText) contentView.findViewById(R.id.device_add_smartconfig_three_loading_online_et)).
                setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_loading_online, false));

        addDeviceOkLayout = contentView.findViewById(R.id.device_add_smartconfig_three_add_device_ok_layout);
        ((EditText) contentView.findViewById(R.id.device_add_smartconfig_three_ok_online_et)).
                setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_ok_online, false));

        addDeviceErrorLayout = contentView.findViewById(R.id.device_add_smartconfig_three_add_device_error_layout);
        ((EditText) contentView.findViewById(R.id.onboarding_device_add_three_error_et)).setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.onboarding_device_add_three_error, false));
        voiceErrorText = contentView.findViewById(R.id.device_add_smartconfig_voice_error_tv);
        voiceErrorText.setOnClickListener(this);

        connectWifiErrorLayout = contentView.findViewById(R.id.device_add_smartconfig_three_connect_wifi_error_layout);
        ((EditText) contentView.findViewById(R.id.device_add_smartconfig_three_error_et)).
                setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_error, false));
        ledErrorLayout = contentView.findViewById(R.id.connect_wifi_error_led_layout);
        redErrorTipText = contentView.findViewById(R.id.device_add_smartconfig_three_error_red_text);
        redErrorText = contentView.findViewById(R.id.connect_wifi_error_red_error_tv);
        redErrorText.setOnClickListener(this);
        redOkButton = contentView.findViewById(R.id.connect_wifi_error_red_ok_btn);
        redOkButton.setOnClickListener(this);

        localWifiErrorText = contentView.findViewById(R.id.smartconfig_local_wifi_success_add_error);
        localWifiErrorText.setOnClickListener(this);

        // Kept so hideAllLayouts can put the normal drawable back after a failure state swaps in
        // the error drawable.
        progressBackground = getResources().getDrawable(R.drawable.progress_onboard_background);
        progressBar.setProgressDrawable(progressBackground);

        // Reads the pending count before startSmartConfig changes it with
        // updatePendingCount(true).
        timeoutSeconds = activity.getPendingCount() == 0 ? LONG_TIMEOUT_SECONDS : SHORT_TIMEOUT_SECONDS;
        // Starts smart config as soon as the view is built, so the request goes out when the step
        // is first shown.
        startSmartConfig(timeoutSeconds, DEFAULT_ANIM_SECONDS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with result code 1 starts a new add attempt. The returned onboard
        // mode is kept in the field, so later retries use it too.
        if (requestCode == 502 && resultCode == 1) {
            onboardMode = data.getStringExtra("onboard_mode");
            startQrCodeAdd(localPort, onboardMode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            // The voice error link records the event, then returns to the step-two entry, and
            // passes false to updatePendingCount.
            case R.id.device_add_smartconfig_voice_error_tv:
                recordEvent(eventBuffer, errorCode, listType);
                // A flags value of 0 pops every entry above the step-two fragment but keeps that
                // fragment on the stack.
                getActivity().getFragmentManager().popBackStack(AddDeviceBySmartConfigStepTwoFragment.TAG, 0);
                activity.updatePendingCount(false);
                break;
            case R.id.connect_wifi_error_red_error_tv:
                recordEvent(eventBuffer, errorCode, listType);
                // For ledStatus 2 the error text is the link that sets fragment type 1; for
                // ledStatus 1 the OK button does. This matches how updateViewState labels the two
                // views for each status.
                if (ledStatus == 2) {
                    activity.setFragmentType(1);
                }
                activity.showConnectWifiFailure();
                break;
            case R.id.connect_wifi_error_red_ok_btn:
                recordEvent(eventBuffer, errorCode, listType);
                if (ledStatus == 1) {
                    activity.setFragmentType(1);
                }
                activity.showConnectWifiFailure();
                break;
            case R.id.smartconfig_local_wifi_success_add_error:
                // startQrCodeAdd sends the activity's track id and then sets it to 0, so a manual
                // retry starts a new track first when tracking is on.
                if (listType == 0) {
                    activity.setTrackId(DataRecordUtils.beginTrackEvent("Kernel.DeviceAddRequest",
                            appContext.getUsername()));
                }
                startQrCodeAdd(localPort, onboardMode);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called here rather than in onCreateView so that activity, addType and the arguments are
        // set before initView reads them.
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_add_smartconfig_step_three, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Both listeners are set again on each resume, so this fragment takes back the callbacks
        // if another one set them while it was paused.
        activity.setCompleteListener(AddDeviceBySmartConfigStepThreeFragment.this);
        activity.setExitListener(AddDeviceBySmartConfigStepThreeFragment.this);
        // When the activity reports a password was entered, the add is retried with the onboard
        // mode the activity holds.
        if (activity.isPwdInputted()) {
            onboardMode = activity.getOnboardMode();
            startQrCodeAdd(localPort, onboardMode);
        }
    }

    private void updateViewState(int state){
        // Once the activity has an add device id, only the smart-config and wifi-failed views may
        // change the screen; other states return here without touching any view.
        if (activity.getAddDeviceId() != -1 && state != STATE_SMART_CONFIG && state != STATE_CONNECT_WIFI_FAILED) {
            return;
        }
        switch (state) {
            case STATE_SMART_CONFIG:
                hideAllLayouts();
                try {
                    wirelessImage.setImageDrawable(new GifDrawable(getResources(),
                            BaseAddDeviceProducer.getInstance().getConnectingWifiDrawable()));
                } catch (IOException ex) {
                    Logger.error(LOG_TAG, getString(R.string.device_add_find_gif_error));
                }

                // The voice error link is shown only while smart config runs and only when the
                // device has a speaker.
                voiceErrorText.setVisibility(hasSpeaker ? View.VISIBLE : View.GONE);
                connectWifiLoadingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_CONNECT_WIFI_FAILED:
                hideAllLayouts();
                progressBar.setVisibility(View.GONE);
                // The error drawable replaces the normal one that hideAllLayouts just restored.
                // The bar itself stays hidden in this state.
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
                // Fragment type starts at 0 on each failure; the LED click handlers may raise it
                // to 1 before showConnectWifiFailure.
                activity.setFragmentType(0);
                // For listType 1 the LED page is skipped and the failure screen opens at once.
                if (listType == 1) {
                    recordEvent(eventBuffer, errorCode, listType);
                    activity.showConnectWifiFailure();
                    break;
                }
                BaseAddDeviceProducer.DrawableResource drawableResource =
                        BaseAddDeviceProducer.getInstance().getConnectWifiFailedDrawable(ledStatus);
                // A null resource leaves the current image in place.
                if (drawableResource != null) {
                    if (drawableResource.type == 1) {
                        try {
                            wirelessImage.setImageDrawable(new GifDrawable(
                                    getResources(), drawableResource.res));
                        } catch (IOException ex) {
                            Logger.error(LOG_TAG, getString(R.string.device_add_find_gif_error));
                        }
                    } else {
                        wirelessImage.setImageResource(drawableResource.res);
                    }
                }
                // Status 1 and status 2 use the same layouts with different texts. For status 1
                // the OK button carries the light-error text; for status 2 the buttons swap roles.
                if (ledStatus == 1) {
                    connectWifiErrorLayout.setVisibility(View.VISIBLE);
                    ledErrorLayout.setVisibility(View.VISIBLE);
                    redErrorTipText.setText(getString(R.string.device_add_smartconfig_three_green_tip));
                    redOkButton.setText(getString(R.string.device_add_smartconfig_three_green_light_err));
                    redErrorText.setText(getString(R.string.device_add_smartconfig_three_green_no_err));
                } else if (ledStatus == 2) {
                    connectWifiErrorLayout.setVisibility(View.VISIBLE);
                    ledErrorLayout.setVisibility(View.VISIBLE);
                    redErrorTipText.setText(getString(R.string.device_add_smartconfig_three_error_red_tips));
                    redErrorText.setText(getString(R.string.device_add_smartconfig_three_red_tips_error));
                    redOkButton.setText(getString(R.string.device_add_smartconfig_three_red_tips_ok));
                } else {
                    recordEvent(eventBuffer, errorCode, listType);
                    activity.showConnectWifiFailure();
                }
                break;
            case STATE_CONNECT_WIFI_OK:
                hideAllLayouts();
                connectWifiOkLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_ADDING_DEVICE:
                hideAllLayouts();
                try {
                    wirelessImage.setImageDrawable(new GifDrawable(getResources(),
                            BaseAddDeviceProducer.getInstance().getAddingDeviceDrawable()));
                } catch (IOException ex) {
                    Logger.error(LOG_TAG, getString(R.string.device_add_find_gif_error));
                }
                // The connect-OK row stays visible under the adding row, so both steps show as one
                // list.
                connectWifiOkLayout.setVisibility(View.VISIBLE);
                addingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_ADD_FAILED:
                hideAllLayouts();
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
                BaseAddDeviceProducer.DrawableResource addDeviceFailedDrawable =
                        BaseAddDeviceProducer.getInstance().getAddDeviceFailedDrawable();
                if (addDeviceFailedDrawable != null) {
                    if (addDeviceFailedDrawable.type == 1) {
                        try {
                            wirelessImage.setImageDrawable(new GifDrawable(
                                    getResources(), addDeviceFailedDrawable.res));
                        } catch (IOException ex) {
                            Logger.error(LOG_TAG, getString(R.string.device_add_find_gif_error));
                        }
                    } else {
                        wirelessImage.setImageResource(addDeviceFailedDrawable.res);
                    }
                }
                // A listType other than 0 stays on this page with the local-wifi retry link and
                // the port dialog. listType 0 goes to the failure screen with fragment type 1.
                if (listType != 0) {
                    connectWifiOkLayout.setVisibility(View.VISIBLE);
                    addDeviceErrorLayout.setVisibility(View.VISIBLE);
                    localWifiErrorText.setVisibility(View.VISIBLE);
                    showAddFailedDialog();
                } else {
                    activity.setFragmentType(1);
                    recordEvent(eventBuffer, errorCode, listType);
                    activity.showConnectWifiFailure();
                }
                break;
            // Nothing in this file sets STATE_ADD_SUCCESS; success is handled by opening another
            // screen instead.
            case STATE_ADD_SUCCESS:
                hideAllLayouts();
                connectWifiOkLayout.setVisibility(View.VISIBLE);
                addDeviceOkLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Each state begins here, so only the layouts the state turns back on stay visible, and the
     * bar returns to visible with its normal drawable.
     */
    private void hideAllLayouts(){
        connectWifiLoadingLayout.setVisibility(View.GONE);
        connectWifiOkLayout.setVisibility(View.GONE);
        addingLayout.setVisibility(View.GONE);
        addDeviceOkLayout.setVisibility(View.GONE);
        connectWifiErrorLayout.setVisibility(View.GONE);
        ledErrorLayout.setVisibility(View.GONE);
        voiceErrorText.setVisibility(View.GONE);
        localWifiErrorText.setVisibility(View.GONE);
        addDeviceErrorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressDrawable(progressBackground);
    }

    private void startSmartConfig(int timeoutSeconds, final int animationSeconds) {
        // Passes true before the request. initView's timeout choice reads the pending count before
        // this call.
        activity.updatePendingCount(true);
        progressState = STATE_SMART_CONFIG;
        updateViewState(progressState);
        progressBar.setProgress(0);
        // Uses the field, not the parameter; initView sets both to the same value.
        smartConfigSessionId = appContext.onboardReqSmartConfig(ssid, password, this.timeoutSeconds, listType);
        Logger.debug(LOG_TAG, "mSmartConfigSessionID" + smartConfigSessionId);
        // A negative session id means no event will arrive, so the failed view is shown at once.
        if (smartConfigSessionId < 0) {
            onSmartConfigFailed();
        } else {
            smartConfigStartTime = System.currentTimeMillis();
            // A track is begun only when none is active and listType is 0.
            if (activity.getTrackId() == 0 && listType == 0) {
                activity.setTrackId(DataRecordUtils.beginTrackEvent("Kernel.DeviceAddRequest",
                        appContext.getUsername()));
            }

            // Animates from 0 to the timeout in seconds over the same number of seconds, so the
            // animated value equals the seconds elapsed. For example, a timeout of 90 gives 90000
            // ms.
            smartConfigAnimator = ValueAnimator.ofFloat(0, timeoutSeconds);
            smartConfigAnimator.setDuration((timeoutSeconds - 0) * 1000);
            smartConfigAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (progressState == STATE_SMART_CONFIG) {
                        // eased curve that approaches MAX_PROGRESS over time
                        float value = (float) animation.getAnimatedValue();
                        // The progress is (e^(t/a) - 1)/(e^(t/a) + 1) × 100, which rises quickly
                        // at first and then flattens. With a = 10: t = 10 gives 46, t = 20 gives
                        // 76, t = 30 gives 91, and t = 90 rounds to 100.
                        value = (float) Math.pow(Math.E, value / animationSeconds);
                        int progress = Math.round((value - 1) / ( 1 + value) * MAX_PROGRESS);
                        setProgressValue(progress);
                    }
                }
            });
            smartConfigAnimator.start();
        }
    }

    private void setProgressValue(int progress) {
        // The animated setProgress overload exists only from API level N; older releases jump to
        // the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    private void onSmartConfigSuccess() {
        // With an add device id already set, the connect-OK view is skipped and the add starts
        // straight away.
        if (activity.getAddDeviceId() != -1) {
            restartSmartConfig();
            return;
        }
        // Changing the state before end() stops the smart-config listener from applying its final
        // value when end() jumps the animator to its end.
        progressState = STATE_CONNECT_WIFI_OK;
        updateViewState(progressState);
        if (listType == 0 && DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.recordSmartConfigConnected();
        }
        if (smartConfigAnimator != null && smartConfigAnimator.isRunning()) {
            smartConfigAnimator.end();
            // Fills the bar from its current value to 100 over one second, and only then starts
            // the add. If the animator is no longer running, the add starts at once.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), MAX_PROGRESS);
            objectAnimator.setDuration(1000);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    restartSmartConfig();
                }
            });
            objectAnimator.start();
        } else {
            restartSmartConfig();
        }
    }

    private void onSmartConfigFailed() {
        progressState = STATE_CONNECT_WIFI_FAILED;
        updateViewState(progressState);
        if (smartConfigAnimator != null) {
            smartConfigAnimator.end();
        }
    }

    private void restartSmartConfig() {
        // Guards the animator-end callback, which can fire after the fragment has left its
        // activity.
        if (getActivity() == null) {
            return;
        }
        startQrCodeAdd(localPort, onboardMode);
    }

    private void onAddSuccess(String uuid) {
        if (onlineAnimator != null && onlineAnimator.isRunning()) {
            onlineAnimator.end();
        }

        // Marks the entry screen as having a result, closes this activity, then opens the success
        // screen with the device uuid.
        if (getActivity() != null) {
            if (DeviceAddEntranceActivity.sInstance != null) {
                DeviceAddEntranceActivity.sInstance.setHasResult(true);
            }
            getActivity().finish();
            DeviceAddSuccessActivity.showAddResult(getActivity(), uuid, 0);
        }
    }

    private void startQrCodeAdd(int port, String mode) {
        // The adding view is shown before the request, so a negative id is rendered over it in
        // showConnectResult.
        progressState = STATE_ADDING_DEVICE;
        updateViewState(progressState);
        // Sends the port, the fixed user name "admin", the onboard mode and the current track id.
        qrCodeRequestId = appContext.devReqAddDeviceByNewQRCode(port, "admin", mode,
                true, listType, activity.getTrackId());
        // Each track id goes with only one add request. A retry has none unless the retry link or
        // startSmartConfig begins a new one.
        activity.setTrackId(0);
        if (qrCodeRequestId < 0) {
            showConnectResult();
        } else {
            startOnlineAnimator();
        }
    }

    @Override
    public void onExit() {
        // A zero errorCode is reported as 1 on exit, so leaving after no failure still reports a
        // non-zero code.
        recordEvent(eventBuffer, errorCode == 0 ? 1: errorCode, listType);
        if (DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.commitTrackingData(errorCode == 0 ? 1: errorCode);
        }
    }

    /**
     * Only for listType 0. It reports the time from the request to the smart-config reply,
     * together with that reply's code and buffer.
     */
    private void recordSmartConfigTime() {
        if (listType == 0) {
            DataRecordUtils.trackEventPhase(activity.getTrackId(), false,
                    "SendSmartconfig", System.currentTimeMillis() - smartConfigStartTime,
                    errorCode, eventBuffer, new HashMap<>());
            smartConfigStartTime = 0;
        }
    }

    /**
     * Ends the track with the latest errorCode and clears the id, so no later phase can be
     * recorded against it.
     */
    private void recordAddResult() {
        if (listType == 0) {
            DataRecordUtils.endTrackEvent(activity.getTrackId(), errorCode, new HashMap<>());
            activity.setTrackId(0);
        }
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.debug(LOG_TAG, "on event");
            // The smart-config id is checked first; an event matching neither id is ignored.
            if (smartConfigSessionId == event.id) {
                Logger.debug(LOG_TAG, "smart config event");
                handleSmartConfigEvent(event);
            } else if (event.id == qrCodeRequestId) {
                // For result -10 the detailed code is taken from lparam, cut down to int;
                // otherwise param0 is used.
                errorCode = event.param0 == -10 ? (int) event.lparam : event.param0;
                handleAddEvent(event);
            }
        }
    };

    private void handleSmartConfigEvent(IPCAppEvent.AppEvent event) {
        // Turns the event bytes into a String with the platform default charset.
        eventBuffer = new String(event.buffer);
        errorCode = event.param0;
        recordSmartConfigTime();
        // 0 goes on to the add step. -120 ends tracking and shows the add-failed view. Any other
        // code ends tracking and shows the wifi-failed view.
        if (event.param0 == 0) {
            onSmartConfigSuccess();
        } else if (event.param0 == -120) {
            recordAddResult();
            progressState = STATE_ADD_FAILED;
            updateViewState(progressState);
        } else {
            recordAddResult();
            onSmartConfigFailed();
        }
    }

    private void handleAddEvent(final IPCAppEvent.AppEvent event) {
        // On 0 the error is cleared. Depending on the producer, the fragment either opens the uuid
        // success screen directly or looks up the device by the id in lparam.
        if (event.param0 == 0) {
            errorCode = 0;
            if (BaseAddDeviceProducer.getInstance().gotoAddSuccessDirectlyWithUuid()) {
                onAddSuccess(new String(event.buffer));
            } else {
                deviceId = event.lparam;
                // The authentication flag is set only when a non-empty onboard mode was supplied
                // by the password or result flows.
                if (!onboardMode.equals("")) {
                    appContext.AppConfigUpdateIsAuthenticationCompleted(true, event.lparam);
                }
                deviceBean = appContext.devGetDeviceBeanById(event.lparam, listType);
                openDeviceAfterAdd(event.lparam, false);
            }
        } else if (event.param0 == -7) {
            DeviceAddFullActivity.launch(getActivity(), false);
        } else if (event.param0 == -9) {
            finishWithSuccess();
        } else if (event.param0 == -10 && event.lparam == -20506) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (IpcUtils.isSessionInvalidEvent(event)) {
            if (onlineAnimator != null && onlineAnimator.isRunning()) {
                onlineAnimator.end();
            }
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        recordEvent(eventBuffer, (int) event.lparam, listType);
                        // For -51281 the count is 10 minus passwordRetryCount; otherwise it is the
                        // first buffer byte read as a digit, for example '3' giving 3.
                        DeviceAddEnterPasswordActivity.startOnboard(getActivity(), true,
                                event.lparam == -51281 ? 10 - passwordRetryCount : event.buffer[0] - '0',
                                listType);
                        passwordRetryCount = 0;
                    }
                }
            }, 1500);
        } else {
            // Recomputes errorCode with the same rule as appEventHandler before showing the
            // failure.
            errorCode = event.param0 == -10 ? (int) event.lparam : event.param0;
            showConnectResult();
        }

    }

    private void startOnlineAnimator() {
        // Skipped when an add device id is set, because updateViewState keeps the adding view
        // hidden in that case.
        if (activity.getAddDeviceId() != -1) {
            return;
        }
        // Runs 10 s. With a = 10/3 = 3 in integer division, t = 3 gives 46, t = 6 gives 76, and t
        // = 10 gives 93, so the bar waits below full for the add event.
        onlineAnimator = ValueAnimator.ofFloat(0, QR_ANIM_SECONDS);
        onlineAnimator.setDuration(QR_ANIM_SECONDS * 1000);
        onlineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (progressState == STATE_ADDING_DEVICE) {
                    float value = (float) animation.getAnimatedValue();
                    value = (float) Math.pow(Math.E, value / (QR_ANIM_SECONDS / 3));
                    int progress = Math.round((value - 1) / ( 1 + value) * MAX_PROGRESS);
                    setProgressValue(progress);
                }
            }
        });
        onlineAnimator.start();
    }

    private void showConnectResult() {
        if (onlineAnimator != null && onlineAnimator.isRunning()) {
            onlineAnimator.end();
        }

        // Posted to the bar's queue so the view change runs after the current call returns, for
        // example after startQrCodeAdd has finished showing the adding view.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // With an add device id set, the wifi-failed view is used, since updateViewState
                // would drop the add-failed state.
                progressState = activity.getAddDeviceId() != -1 ?
                        STATE_CONNECT_WIFI_FAILED : STATE_ADD_FAILED;
                updateViewState(progressState);
            }
        });
    }

    /**
     * Sets the entry screen's result flag, closes this activity, and opens the connect success
     * screen, telling it whether the device is a gateway.
     */
    private void finishWithSuccess() {
        if (onlineAnimator != null && onlineAnimator.isRunning()) {
            onlineAnimator.end();
        }

        if (getActivity() != null) {
            if (DeviceAddEntranceActivity.sInstance != null) {
                DeviceAddEntranceActivity.sInstance.setHasResult(true);
            }
            getActivity().finish();
            DeviceConnectSuccessActivity.launchWithGateway(getActivity(), activity.isGatewayDevice());
        }
    }

    /**
     * The only call in this file passes false for isFirstTime.
     */
    private void openDeviceAfterAdd(long deviceId, boolean isFirstTime) {
        if (onlineAnimator != null && onlineAnimator.isRunning()) {
            onlineAnimator.end();
        }

        if (getActivity() != null) {
            // Coming from settings, the activity just closes and opens the success screen.
            // Otherwise the fragment also marks the entry result, records the event, and sets
            // result 1 when an add device id exists.
            if (activity.isFromSetting()) {
                getActivity().finish();
                DeviceAddSuccessActivity2.launch(getActivity(), deviceId,
                        listType, isFirstTime, 0, activity.getAddDeviceId() != -1);
            } else {
                if (DeviceAddEntranceActivity.sInstance != null) {
                    DeviceAddEntranceActivity.sInstance.setHasResult(true);
                }
                recordEvent(eventBuffer, errorCode, listType);
                if (activity.getAddDeviceId() != -1) {
                    getActivity().setResult(1);
                }
                getActivity().finish();
                DeviceAddSuccessActivity2.launch(getActivity(), deviceId, listType,
                        isFirstTime, 0, activity.getAddDeviceId() != -1);
            }
        }
    }

    /**
     * Button 1 dismisses the dialog and opens the port editor; button 2 only dismisses it.
     */
    private void showAddFailedDialog() {
        TipsDialog.newInstance(getString(R.string.device_add_failure),
                getString(R.string.device_add_smartconfig_add_error), false, false)
                .setButtonText(1,
                        getString(R.string.device_add_smartconfig_enter_port))
                .setButtonText(2,
                        getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id, TipsDialog dialog) {
                        dialog.dismiss();
                        if (id == 1) {
                            showEditPortDialog();
                        }
                    }
                }).show(getFragmentManager(), LOG_TAG);
    }

    /**
     * The port editor retries the add with the new port, reusing the current onboard mode.
     */
    private void showEditPortDialog() {
        String title = getString(R.string.device_add_offline_modify_local_port);
        CommonWithPicEditTextDialog commonWithPicEditTextDialog =
                CommonWithPicEditTextDialog.newInstance(title,
                        true, false, 1);
        commonWithPicEditTextDialog.setListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onDialogConfirmed(CommonWithPicEditTextDialog dialog) {
                dialog.dismiss();
                // Empty or unparsable input means port 80. Any other text is parsed with Integer.valueOf.
                localPort = 80;
                String port = dialog.getEditTextCombine().getClearEditText().getText().toString();
                if (!port.equals("")) {
                    try {
                        // For example "8080" gives 8080, and the retry then uses that port.
                        localPort = Integer.valueOf(port);
                    } catch (NumberFormatException e) {
                        localPort = 80;
                    }
                }
                startQrCodeAdd(localPort, onboardMode);
            }
        }).show(getFragmentManager(), LOG_TAG);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this fragment; it asks the activity to show its exit dialog.
        activity.showExitDialog();
    }

}
