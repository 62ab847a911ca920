/*
 * Runs the final wired-add step: it sends an add-device request, animates a progress bar while
 * waiting, and routes the reply to a success screen, DeviceAddFullActivity, a password-entry
 * screen, an already-added screen, or an error view with retry. initData, called from onCreate,
 * reads the password and onboarding state from the activity and registers appEventHandler.
 * onMyResume then starts an add on every resume, and the retry button and the port dialog start it
 * again. Each start stores a new requestId, and only the reply carrying that id is handled: it
 * sets errorCode before handleAddResult dispatches on param0. addState gates the progress
 * animation and selects which of the three layouts is visible.
 */
package com.jaltatia.ipc.ui.device.add;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.CommonWithPicEditTextDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DeviceAddWiredStepThreeFragment extends DeviceAddBaseFragment
        implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener,
        DeviceAddBaseActivity.ExitListener {

    /**
     * Sets the length of the progress animation in seconds and its end value, and is also the base
     * of the count passed to the password screen.
     */
    private static final int ADD_TIMEOUT_SECONDS = 10;
    public static final String TAG = DeviceAddWiredStepThreeFragment.class.getSimpleName();

    private AddDeviceBySmartConfigActivity activity;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private Button retryButton;
    private GifImageView gifImageView;
    private LinearLayout addingLayout;
    private LinearLayout addErrorLayout;
    private LinearLayout addSuccessLayout;

    /**
     * Restored to 80 each time the port dialog is confirmed, then replaced by the entered value
     * when the field is not empty.
     */
    private int port = 80;
    /**
     * Taken from the activity's onboard mode and sent as the admin password; a non-empty value
     * also marks authentication complete after a successful add.
     */
    private String password = "";
    private int listType;
    private boolean isNvr;
    /**
     * True for onboarding states 6 and 8; in this class it only changes the guide title.
     */
    private boolean isDirectAdd;

    private boolean needsAuthentication;
    private String deviceAddKey;
    /**
     * Code of the last matching reply; it stays 0 until such a reply arrives.
     */
    private int errorCode;
    private long deviceId;

    /**
     * Holds STATE_ADDING, STATE_ERROR or STATE_SUCCESS; the animator moves the bar only while it
     * is STATE_ADDING, so a failure freezes the bar where it stopped.
     */
    private int addState;

    private static final int STATE_ADDING = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_SUCCESS = 5;
    private static final int MAX_PROGRESS = 100;

    private int requestId;
    /**
     * Starts at 1 and is used with ADD_TIMEOUT_SECONDS to build the count handed to the password
     * screen, then set to 0.
     */
    private int retryCount;
    private ValueAnimator progressAnimator;
    private Drawable progressDrawable;


    public static DeviceAddWiredStepThreeFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredStepThreeFragment fragment = new DeviceAddWiredStepThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void recordAddRequest() {
        // Begins a new tracking event and stores its id on the activity; startAddDevice sends that
        // id with the request and then clears it.
        activity.setTrackId(DataRecordUtils.beginTrackEvent("Kernel.DeviceAddRequest", appContext.getUsername()));
    }

    private void showPortDialog() {
        CommonWithPicEditTextDialog dialog =
                CommonWithPicEditTextDialog.newInstance(getString(R.string.device_add_offline_modify_local_port), true, false, 1)
                        .setListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                            @Override
                            public void onDialogConfirmed(CommonWithPicEditTextDialog dialog) {
                                dialog.dismiss();
                                //reset port
                                port = 80;
                                String portString = dialog.getEditTextCombine().getClearEditText().getText().toString();
                                // An empty field keeps port 80; otherwise the parsed number is
                                // used for the new attempt.
                                if (!portString.equals("")) {
                                    port = Integer.valueOf(portString);
                                }
                                startAddDevice(port, password);
                            }
                        });
        dialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onExit() {
        // Leaving before any reply is recorded as 1, while any non-zero reply code is recorded as
        // it is, both locally and on the entrance activity.
        int errorCodeToRecord = errorCode == 0 ? 1 : errorCode;
        recordEvent(deviceAddKey, errorCodeToRecord, listType);
        if (DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.commitTrackingData(errorCode == 0 ? 1 : errorCode);
        }
    }

    @Override
    public void onBackPressed() {
        activity.showExitDialog();
    }

    @Override
    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        password = activity.getOnboardMode();
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        listType = activity.getListType();

        int onboardingState = activity.getOnboardingState();
        // NVR for onboarding states 7 or 8, and direct add for 6 or 8, so state 8 sets both.
        isNvr = (onboardingState == 7 ||
                onboardingState == 8);
        isDirectAdd = onboardingState == 6 ||
                onboardingState == 8;
        retryCount = 1;
        dataRecordId = activity.getAddType();
        dataRecordPage = "DeviceAdd";
        deviceAddKey = "";
        errorCode = 0;
        // For list type 0, the entrance activity is told that the smart-config connection
        // succeeded.
        if (listType == 0 && DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.recordSmartConfigConnected();
        }
        needsAuthentication = isDirectAdd;
        activity.setExitListener(this);
    }

    @Override
    public void initView(View rootView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        // Up to three checks set the guide title in order, and the last one that matches wins:
        // device type 15, then direct add, then a changed connection, whose flag is cleared once
        // used.
        if (activity.getDeviceType() == 15) {
            ((TextView) rootView.findViewById(R.id.wired_three_guide_title_tv))
                    .setText(R.string.device_add_wired_add_device_guide_title);
        }

        if (isDirectAdd) {
            ((TextView) rootView.findViewById(R.id.wired_three_guide_title_tv))
                    .setText(R.string.device_direct_add_smartconfig_three_guide_title);
        }

        if (activity.isConnectionChanged()) {
            ((TextView) rootView.findViewById(R.id.wired_three_guide_title_tv))
                    .setText(R.string.device_add_smartconfig_three_guide_title);
            activity.setConnectionChanged(false);
        }
        ((TextView) rootView.findViewById(R.id.device_connect_wifi_success_tip_tv)).setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_ok, false));
        ((TextView) rootView.findViewById(R.id.adding_dev_tv)).setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_loading_online, false));
        ((TextView) rootView.findViewById(R.id.device_add_success_tip_tv)).setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.device_add_smartconfig_three_ok_online, false));
        ((TextView) rootView.findViewById(R.id.dev_add_fail_tv)).setText(
                BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(),
                        R.string.onboarding_device_add_three_error, false));

        // Kept in a field because the error state swaps in another drawable and hideAllStateViews
        // puts this one back.
        progressDrawable = getResources().getDrawable(R.drawable.progress_onboard_background);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.device_add_wired_progressbar));
        progressBar.setProgressDrawable(progressDrawable);
        addingLayout = (LinearLayout) rootView.findViewById(R.id.device_add_wired_three_adding_layout);
        addSuccessLayout = (LinearLayout) rootView.findViewById(R.id.device_add_wired_three_add_device_ok_layout);
        addErrorLayout = (LinearLayout) rootView.findViewById(R.id.device_add_wired_three_add_device_error_layout);
        gifImageView = (GifImageView) rootView.findViewById(R.id.device_add_wired_three_wireless_iv);
        retryButton = ((Button) rootView.findViewById(R.id.device_add_wired_retry_btn));
        retryButton.setOnClickListener(this);

        // A failed GIF load is only logged, which leaves the view without the animation.
        try {
            gifImageView.setImageDrawable(
                    new GifDrawable(
                            getResources(),
                            isNvr ? R.drawable.nvr_add_3 : R.drawable.device_add_by_smartconfig_step3_add_gif));
        } catch (IOException e) {
            Logger.e(TAG, getString(R.string.device_add_find_gif_error));
        }
    }

    /**
     * Every state change starts here, so afterwards only one layout is visible and the retry
     * button appears only in the error state.
     */
    public void hideAllStateViews() {
        addingLayout.setVisibility(View.GONE);
        addErrorLayout.setVisibility(View.GONE);
        addSuccessLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressBar.setProgressDrawable(progressDrawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_wired_retry_btn:
                // Retry resends with the current port and password; startAddDevice sets the adding
                // state again itself.
                addState = STATE_ADDING;
                showAddState(addState);
                startAddDevice(port, password);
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
        View rootView = inflater.inflate(R.layout.fragment_device_add_wired_step_three, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        activity.setCompleteListener(this);
        // Returning from password entry replaces the stored password with the new one, and every
        // resume then sends a fresh add request.
        if (activity.isPwdInputted()) {
            password = activity.getOnboardMode();
        }
        startAddDevice(port, password);
    }

    private void updateProgress(int progress) {
        // setProgress with animation exists only from API 24; older versions jump straight to the
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    public void showAddState(int state) {
        switch (state) {
            case STATE_ADDING:
                hideAllStateViews();
                try {
                    gifImageView.setImageDrawable(
                            new GifDrawable(
                                    getResources(),
                                    BaseAddDeviceProducer.getInstance().getAddingDeviceDrawable()));
                } catch (IOException e) {
                    Logger.e(TAG, getString(R.string.device_add_find_gif_error));
                }

                addingLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_SUCCESS:
                hideAllStateViews();

                addSuccessLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                hideAllStateViews();
                // In the error state the bar gets the error drawable and the failure picture is
                // loaded as a GIF when its type is 1, otherwise as a plain image. For list type 1
                // a dialog that offers port entry is also shown.
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.device_add_error_progree));
                BaseAddDeviceProducer.DrawableResource resource = BaseAddDeviceProducer.getInstance().getAddDeviceFailedDrawable();
                if (resource != null) {
                    if (resource.type == 1) {
                        try {
                            gifImageView.setImageDrawable(
                                    new GifDrawable(
                                            getResources(),
                                            resource.res));
                        } catch (IOException e) {
                            Logger.e(TAG, getString(R.string.device_add_find_gif_error));
                        }
                    } else {
                        gifImageView.setImageResource(resource.res);
                    }
                }
                addErrorLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                if (listType == 1) {
                    showFailureDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showFailureDialog() {
        // Button 1 opens the port dialog, which resends with the entered port; button 2 only
        // closes this dialog.
        TipsDialog.newInstance(getString(R.string.device_add_failure),
                getString(R.string.device_add_smartconfig_add_error), false, false)
                .setButtonText(1, getString(R.string.device_add_smartconfig_enter_port))
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int type, TipsDialog dialog) {
                        dialog.dismiss();
                        if (type == 1) {
                            showPortDialog();
                        }
                    }
                }).show(getFragmentManager(), TAG);
    }

    private void startAddDevice(int port, String password) {
        addState = STATE_ADDING;
        showAddState(addState);

        Logger.d(TAG, "mListType" + listType);
        // A tracking event is begun only for list type 0 when no track id is pending. The id is
        // cleared after each request, so every list-type-0 attempt, retries included, begins a new
        // one.
        if (activity.getTrackId() == 0 && listType == 0) {
            recordAddRequest();
            needsAuthentication = false;
        }

        // When the entrance activity has a password, the add uses that activity's device UUID;
        // otherwise it uses the port and list type. Both send "admin" as the user name.
        if (DeviceAddEntranceActivity.sInstance != null && DeviceAddEntranceActivity.sInstance.hasPassword()) {
            requestId = appContext.devReqAddDeviceByQRCode(DeviceAddEntranceActivity.sInstance.getDeviceUuid(),
                    "admin", password, activity.getTrackId());
        } else {
            requestId = appContext.devReqAddDeviceByNewQRCode(port, "admin", password, true, listType, activity.getTrackId());
        }

        activity.setTrackId(0);

        // A negative id means no request was sent, so the error view is shown without waiting for
        // a reply.
        if (requestId < 0) {
            handleAddFailure();
        } else {
            // The animated value runs from 0 to 10 over 10 seconds and is mapped to a percentage
            // below.
            progressAnimator = ValueAnimator.ofFloat(0, ADD_TIMEOUT_SECONDS);
            progressAnimator.setDuration(ADD_TIMEOUT_SECONDS * 1000);

            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (addState == STATE_ADDING) {
                        // progress rises quickly at first and flattens out toward 100
                        float t = (float) animation.getAnimatedValue();
                        // (e^(t/3) - 1) / (e^(t/3) + 1) equals tanh(t/6). t = 3 gives 46, t = 6
                        // gives 76 and t = 10 gives 93, so the bar never reaches 100 by itself;
                        // only the reply ends the wait.
                        float eT = (float) Math.pow(Math.E, t / 3);
                        int nT = Math.round(((eT - 1) / (1 + eT)) * 100);

                        updateProgress(nT);
                    }
                }
            });
            progressAnimator.start();
        }
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.d(TAG, "on event");
            if (requestId == event.id) {
                // When param0 is -10, the detailed code comes from lparam; otherwise param0 itself
                // is the code.
                errorCode = event.param0 == -10 ? (int) event.lparam : event.param0;
                handleAddResult(event);
            }
        }
    };

    /**
     * Stops the animation and flags a result on the entrance activity, then finishes the host
     * activity and opens DeviceAddSuccessActivity with the UUID.
     */
    private void finishWithSuccess(String uuid) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        if (getActivity() != null) {
            if (DeviceAddEntranceActivity.sInstance != null) {
                DeviceAddEntranceActivity.sInstance.setHasResult(true);
            }

            getActivity().finish();
            DeviceAddSuccessActivity.showAddResult(getActivity(), uuid, 0);
        }
    }

    private void handleAddResult(final IPCAppEvent.AppEvent event) {
        Logger.d(TAG, "param0: " + event.param0);
        // param0 0 and -9 are both handled as success, and -7 launches DeviceAddFullActivity. Any
        // other code shows the password screen after 1.5 s for a session-invalid event, closes
        // after 3 s through the entrance activity's already-added fragment when lparam is -20506,
        // and shows the error view otherwise.
        switch (event.param0) {
            case 0:
            case -9:
                if (BaseAddDeviceProducer.getInstance().gotoAddSuccessDirectlyWithUuid()) {
                    // In this path the buffer holds the device UUID bytes, decoded with the
                    // platform default charset.
                    String uuid = new String(event.buffer);
                    finishWithSuccess(uuid);
                } else {
                    deviceId = event.lparam;
                    if (!password.equals("")) {
                        appContext.AppConfigUpdateIsAuthenticationCompleted(true, event.lparam);
                    }
                    deviceBean = appContext.devGetDeviceBeanById(event.lparam, listType);
                    onDeviceAdded(event.lparam, false);
                }
                break;
            case -7:
                DeviceAddFullActivity.launch(getActivity(), isNvr);
                break;
            default:
                Logger.d(TAG, "error");
                if (com.jaltatia.ipc.util.IpcUtils.isSessionInvalidEvent(event)) {
                    if (progressAnimator != null && progressAnimator.isRunning()) {
                        progressAnimator.end();
                    }
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                recordEvent(deviceAddKey, errorCode, listType);
                                // When lparam is -51281, the count is ADD_TIMEOUT_SECONDS minus
                                // retryCount, so 10 - 1 = 9 on the first attempt. Otherwise the
                                // first buffer byte is read as an ASCII digit, so '3' gives 3.
                                // retryCount is then set to 0, so a later -51281 reply yields 10.
                                DeviceAddEnterPasswordActivity.startOnboard(getActivity(), true,
                                        (event.lparam == -51281L) ? (ADD_TIMEOUT_SECONDS - retryCount) : (event.buffer[0] - '0'),
                                        listType);

                                retryCount = 0;
                            }
                        }
                    }, 1500);
                } else if (event.lparam == -20506L) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                recordEvent(deviceAddKey, errorCode, listType);
                                if (DeviceAddEntranceActivity.sInstance != null) {
                                    DeviceAddEntranceActivity.sInstance.showAlreadyAddedFragment(-1, 2);
                                }
                                getActivity().finish();
                            }
                        }
                    }, 3000);
                } else {
                    handleAddFailure();
                }
                break;
        }
    }

    /**
     * Records the event with the final errorCode, finishes the host activity and opens
     * DeviceAddSuccessActivity2 with the device id and list type. The only caller here passes
     * false for needAddToCloud.
     */
    private void onDeviceAdded(final long addedDeviceId, boolean needAddToCloud) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        if (getActivity() != null) {
            if (DeviceAddEntranceActivity.sInstance != null) {
                DeviceAddEntranceActivity.sInstance.setHasResult(true);
            }

            recordEvent(deviceAddKey, errorCode, listType);
            getActivity().finish();
            DeviceAddSuccessActivity2.launch(getActivity(), addedDeviceId, listType, needAddToCloud, 0, false);
        }
    }

    private void handleAddFailure() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }

        // The state change is posted to the bar's UI thread to run after the current work, and
        // with the animator already ended the bar stays where it stopped.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                addState = STATE_ERROR;
                showAddState(addState);
            }
        });
    }
}
