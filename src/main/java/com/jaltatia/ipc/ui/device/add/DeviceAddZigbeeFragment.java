/*
 * Drives joining a Zigbee sub-device through a gateway in three chained requests: join, then poll
 * for the join result until a sub-device uuid appears, then add that uuid. onCreateView builds the
 * view, registers for events and sends the join request. One event handler tells the replies apart
 * by comparing event ids with the three stored request ids. A 60-second CountDownTimer, started
 * once the join succeeds, updates the progress bar and countdown text, times further join-result
 * polls, and shows the fail fragment when it runs out. Gateway-missing errors are handled
 * separately with a dialog that leads back to the main screen.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

public class DeviceAddZigbeeFragment extends DeviceAddBaseFragment implements DeviceAddBaseActivity.AddCompleteListener {

    public static final String TAG = DeviceAddZigbeeFragment.class.getSimpleName();

    /**
     * Length of the whole search window. The progress bar max and the timer total are this value
     * in milliseconds, 60000.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int MAX_ATTEMPTS = 24;
    /**
     * Minimum gap in milliseconds of timer time before the join result is requested again.
     */
    private static final int RESULT_POLL_INTERVAL_MS = 2000;

    private TextView countdownView;

    private ProgressBar progressBar;

    private View lookingForDeviceView;
    private View progressLayout;

    private SHAppContext appContext;

    private AddSubDeviceZigbeeActivity activity;

    private int joinRequestId;
    private int joinResultRequestId;
    private int addRequestId;

    /**
     * Set when a join-result reply carries no uuid yet. The next timer tick past the poll interval
     * sends a new request.
     */
    private boolean shouldGetJoinResult;
    /**
     * Timer time left, in milliseconds, when the last poll was sent. It starts at the full 60000
     * so the first gap is measured from the start of the countdown.
     */
    private long lastRequestTick = 0;

    private String deviceId;
    private String zigbeeUuid;

    public static DeviceAddZigbeeFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddZigbeeFragment fragment = new DeviceAddZigbeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        showLoading("");
        // deviceId was set from the activity in onCreate. The loading indicator stays up until the
        // reply to this join request arrives.
        joinRequestId = appContext.reqJoinZigbee(deviceId);
        lastRequestTick  = (COUNTDOWN_SECONDS * 1000);
    }

    @Override
    public void initView(View rootView) {
        TextView guideContent = rootView.findViewById(R.id.device_add_zigbee_guide_content);
        String guide = String.format(getString(R.string.device_add_zigbee_guide_content), activity.getTypeName(), activity.getLedHintText());
        int guideIndex = guide.indexOf(getString(R.string.device_add_zigbee_guide_content_keyword));
        if (activity.deviceType == 14) {
            guide = String.format(getString(R.string.device_add_zigbee_reset_guide_content), activity.getTypeName(), activity.getLedHintText());
            guideIndex = guide.indexOf(getString(R.string.device_add_zigbee_guide_content_keyword_3s));
        }
        SpannableString guideSpan = new SpannableString(guide);
        // Colors two characters starting at the keyword. Device type 14 uses the reset text and
        // looks up its own keyword.
        guideSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_dark)), guideIndex, guideIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideContent.setText(guideSpan);

        ImageView deviceImage = rootView.findViewById(R.id.device_add_zigbee_iv);
        deviceImage.setImageResource(activity.getDeviceImageResId());

        TextView deviceDev = rootView.findViewById(R.id.device_add_zigbee_dev_tv);
        deviceDev.setText(activity.getDescriptionText());

        ImageView baseIcon = rootView.findViewById(R.id.tiny_device_iv);
        baseIcon.setImageResource(activity.getIconResId());

        lookingForDeviceView = rootView.findViewById(R.id.view_looking_for_device);
        progressBar = rootView.findViewById(R.id.device_add_zigbee_progressbar);
        progressLayout = rootView.findViewById(R.id.layout_progress);

        // The search indicator and progress stay hidden until the gateway accepts the join
        // request.
        lookingForDeviceView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        progressBar.setMax(COUNTDOWN_SECONDS * 1000);
        progressBar.setProgress(0);

        countdownView = rootView.findViewById(R.id.add_zigbee_count_down_time);
        countdownView.setText(String.format(getString(R.string.device_add_zigbee_countdown_timer), COUNTDOWN_SECONDS));
        Logger.debug(TAG, "count down: " + COUNTDOWN_SECONDS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (SHAppContext) IpcApplication.instance.getAppContext();

        activity = (AddSubDeviceZigbeeActivity)getActivity();
        deviceId = activity.deviceUuid;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_zigbee, container, false);

        initView(rootView);
        // The listener is registered before initData sends the join request, so the reply cannot
        // arrive unheard.
        appContext.registerEventListener(eventHandler);
        initData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext.unregisterEventListener(eventHandler);
        // Stops the countdown with the view, because onTick writes to this view's progress bar and
        // text.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        activity.setCompleteListener(this);
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed ");
        // Asks for confirmation before leaving. Only button 2 opens main tab 0, and cancel just
        // closes the dialog. The countdown keeps running while the dialog is open.
        TipsDialog.newInstance(getString(R.string.onboarding_device_add_three_error_back_tip),
                "", false, false)
                .setButtonText(2, getString(R.string.onboarding_device_add_three_error_exit))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog d) {
                        d.dismiss();
                        if (which == 2)
                            MainActivity.startMainTab(getActivity(), 0);
                    }
                })
                .show(getFragmentManager(), TAG);
    }

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.debug(TAG, "on event: " + event.toString());
            if (event.id == joinRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    // The countdown starts only after the join is accepted. The first result query
                    // goes out at once, with no wait for the poll interval.
                    countDownTimer.start();
                    lookingForDeviceView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    joinResultRequestId = appContext.reqGetZigbeeJoinResult(deviceId);
                } else {
                    if (!handleAppEvent(event)) {
                        return;
                    }
                    countDownTimer.cancel();
                    activity.showFailFragment();
                }
            } else if (event.id == joinResultRequestId) {
                // A 0 result, a -2 result or an lparam of -20002 counts as still in progress
                // rather than a failure.
                if (event.param0 == 0 || event.param0 == -2 || event.lparam == -20002){
                    // An empty buffer means no sub-device has joined yet, so polling goes on. A
                    // non-empty buffer is kept as zigbeeUuid and passed to the add request.
                    if (TextUtils.isEmpty(zigbeeUuid = new String(event.buffer))){
                        shouldGetJoinResult = true;
                    } else {
                        shouldGetJoinResult = false;
                        zigbeeUuid = new String(event.buffer);
                        addRequestId = appContext.reqAddZigbee(deviceId, zigbeeUuid);
                        Logger.debug(TAG, "zigbee uuid: " + zigbeeUuid);
                    }
                } else {
                    if (!handleAppEvent(event)) {
                        return;
                    }
                    countDownTimer.cancel();
                    activity.showFailFragment();
                }
            } else if (event.id == addRequestId) {
                // Results 0 and -9 both stop the countdown and open the success screen for
                // zigbeeUuid.
                if (event.param0 == 0) {
                    countDownTimer.cancel();
                    DeviceAddSuccessActivity.showAddResult(getActivity(), zigbeeUuid, 0);
                } else if (event.param0 == -9) {
                    countDownTimer.cancel();
                    DeviceAddSuccessActivity.showAddResult(getActivity(), zigbeeUuid, 0);
                } else if (event.param0 == -2 || event.lparam == -20002){
                    addRequestId = appContext.reqAddZigbee(deviceId, zigbeeUuid);
                } else {
                    // When handleAppEvent has already shown the gateway dialog, the fail fragment
                    // is skipped so the dialog stays the only exit.
                    if (!handleAppEvent(event)) {
                        return;
                    }
                    countDownTimer.cancel();
                    activity.showFailFragment();
                }
            }
        }
    };

    /**
     * Ticks about every 41 ms, which keeps the progress bar smooth.
     */
    CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 41) {
        @Override
        public void onTick(long l) {
            // Progress is the time used so far: with 45000 ms left, the bar shows 60000 - 45000 =
            // 15000 of 60000.
            progressBar.setProgress((int)(COUNTDOWN_SECONDS * 1000 - l));
            // Integer division truncates the seconds shown: 45999 ms left displays 45.
            countdownView.setText(String.format(getString(R.string.device_add_zigbee_countdown_timer), l / 1000));
            Logger.debug(TAG, "count down: " + l + ", mShouldGetJoinResult:" + shouldGetJoinResult + ", mLastReqTick:" + lastRequestTick);
            // Polls again only when a poll is due and more than 2000 ms have passed since the last
            // one. With the last poll at 60000, a tick at 57900 qualifies (2100 > 2000) and a tick
            // at 58500 does not.
            if (shouldGetJoinResult && lastRequestTick - l > RESULT_POLL_INTERVAL_MS) {
                joinResultRequestId = appContext.reqGetZigbeeJoinResult(deviceId);
                shouldGetJoinResult = false;
                lastRequestTick = l;
            }
        }

        @Override
        public void onFinish() {
            // A timeout is shown as the same failure screen as an error reply.
            activity.showFailFragment();
        }
    };

    // Returns false when the gateway is gone and a dialog has been shown instead.
    private boolean handleAppEvent(IPCAppEvent.AppEvent event) {
        // Only a -10 result whose lparam is one of the three listed codes triggers the dialog.
        // Every other event returns true and the caller goes on to the fail fragment.
        if (event.param0 == -10) {
            if (event.lparam == -20507 || event.lparam == -20506 || event.lparam == -83017) {
                countDownTimer.cancel();
                TipsDialog.newInstance(getString(R.string.device_add_zigbee_gateway_not_exist_tip),
                        null, false, false)
                        .setButtonText(2, getString(R.string.common_known))
                        .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, TipsDialog d) {
                                d.dismiss();
                                MainActivity.startMain(getActivity());
                            }
                        }).show(getFragmentManager(), TipsDialog.TAG);
                return false;
            }
        }

        return true;
    }
}
