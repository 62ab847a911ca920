/*
 * Shows the success screen after a device is bound or added. It reads the launch extras, plays a
 * success sound unless the Wi-Fi-connected message is shown instead, and animates the success text
 * and background into view. When cloud service is offered, a card with an auto-open checkbox is
 * shown. The finish button, or a matching app event, leads to finishAdd, which may write tracking
 * data through DeviceAddEntranceActivity.sInstance and then always finishes with the device id and
 * list type. The event listener is registered in initData and removed in onDestroy, and the sound
 * player is released on pause.
 */
package com.jaltatia.ipc.ui.device.add;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import base.common.util.AppUtils;

import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.tphome.R;

public class DeviceAddSuccessActivity2 extends DeviceAddBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String CLOUD_SERVICE_KEY = "cloud_service";
    private static final String SHOW_WIFI_SUCCESS_KEY = "show_wifi_success";
    /**
     * An entrance extra of 0, which is also the default when the extra is absent, sets
     * entranceFlag. That flag gates both closing the entrance screen and committing tracking data.
     */
    protected static final String ENTRANCE_KEY = "entrance";
    /**
     * TYPE_BIND selects the bind sound. Only bind flows that came from the entrance screen write
     * tracking data.
     */
    public static final int TYPE_BIND = 0;
    public static final int TYPE_ADD = 1;

    protected MediaPlayer mediaPlayer;
    private TextView finishButton;
    private TextView tipTextView;
    private long deviceId;
    private boolean cloudServiceEnabled;
    private int listType;
    private DeviceBean deviceBean;
    private LinearLayout cloudServiceLayout;
    private CheckBox autoOpenCheckBox;
    /**
     * Only app events whose id equals this value reach handleAppEvent.
     */
    private int pendingEventId;
    private boolean autoOpenChecked;
    private ConstraintLayout cloudServiceCardLayout;
    private boolean showWifiSuccess;

    private static final int REQUEST_CODE_A = 23;
    private static final int REQUEST_CODE_B = 19;

    private String deviceModel;
    /**
     * These are string flags holding "true" or "false", because they are put straight into the
     * tracking map.
     */
    private String isCSUnprobation;
    private String isProbationClicked;    //是否点击
    private String probationSucceeded;      //云试用申请是否成功

    /**
     * Starts as an empty string in initData and is replaced by the event buffer text when a
     * matching event arrives.
     */
    private String eventData;
    private int eventParam;
    private boolean entranceFlag;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Tracking runs only when the entrance instance still exists, the list type is TYPE_BIND and
     * entranceFlag is set. Finishing with the result happens in every case.
     */
    private void finishAdd() {
        if (DeviceAddEntranceActivity.sInstance != null) {
            if (listType == TYPE_BIND
                    && entranceFlag) {
                recordAddEvent(eventData, eventParam, listType);
                DeviceAddEntranceActivity.sInstance.trackingData.put("deviceModel", deviceModel);
                DeviceAddEntranceActivity.sInstance.trackingData.put("isCSUnprobation", isCSUnprobation);
                // The probation keys are added only when the cloud service card was offered.
                if (cloudServiceEnabled) {
                    DeviceAddEntranceActivity.sInstance.trackingData.put("isProbationClicked", isProbationClicked);
                    // The finish button sets this flag to "false" just before calling here, so
                    // that path adds no success key.
                    if (isProbationClicked.equals("true")) {
                        DeviceAddEntranceActivity.sInstance.trackingData.put("isProbationSucceeded", probationSucceeded);
                    }
                }
                DeviceAddEntranceActivity.sInstance.commitTrackingData(eventParam);
            }
        }

        // The third argument is always false here.
        finishWithResult(deviceId, listType, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.auto_open_checkBox) {
            autoOpenChecked = isChecked;
        }
    }

    /**
     * With cloud service on and the checkbox unchecked, a tap only marks isProbationClicked as
     * "true" and the screen stays open. Otherwise the flag becomes "false" and the add flow
     * finishes. For example, cloud off gives "false" and finishes; cloud on with the box checked
     * also finishes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.device_add_finish_btn) {
            if (cloudServiceEnabled) {
                if (!autoOpenChecked) {
                    isProbationClicked = "true";
                    return;
                }
            }
            isProbationClicked = "false";
            finishAdd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initViews reads cloudServiceEnabled and
        // showWifiSuccess.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player can be null if create failed or a previous pause already released it. Setting
        // it to null keeps a later pause from using a released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void initData() {
        cloudServiceEnabled = getIntent().getBooleanExtra(CLOUD_SERVICE_KEY, false);
        // A missing list type or device id falls back to -1, and that -1 is passed on to the bean
        // lookup and to the result.
        listType = getIntent().getIntExtra("list_type", -1);
        deviceId = getIntent().getLongExtra(DEVICE_ID_KEY, -1);
        showWifiSuccess = getIntent().getBooleanExtra(SHOW_WIFI_SUCCESS_KEY, false);
        deviceBean = appContext.devGetDeviceBeanById(deviceId, listType);

        //播放添加成功音效
        mediaPlayer = MediaPlayer.create(DeviceAddSuccessActivity2.this, listType == TYPE_BIND ? R.raw.bind_success : R.raw.add_success);
        // MediaPlayer.create returns null when the player cannot be created. The sound is skipped
        // when the Wi-Fi success text is shown.
        if (mediaPlayer != null && !showWifiSuccess) {
            mediaPlayer.start();
        }

        autoOpenChecked = false;

        appContext.registerEventListener(appEventHandler);

        // addType falls back to 0 when the entrance screen instance is gone.
        addType = DeviceAddEntranceActivity.sInstance != null ? DeviceAddEntranceActivity.sInstance.addType : 0; //用于给埋点赋值
        recordName = "AddSuccess";       //用于给埋点赋值
        isCSUnprobation = cloudServiceEnabled ? "true" : "false";
        eventData = "";
        entranceFlag = getIntent().getIntExtra(ENTRANCE_KEY, 0) == 0;

        // Bind flows from the entrance close the entrance screen as soon as this screen
        // initialises.
        if (listType == TYPE_BIND
                && entranceFlag) {
            if (DeviceAddEntranceActivity.sInstance != null) {
                DeviceAddEntranceActivity.sInstance.finishEntranceActivity();
            }
        }
    }

    protected void initViews() {
        setContentView(R.layout.activity_device_add_success);
        LinearLayout successLayout = (LinearLayout) findViewById(R.id.device_add_cloud_service_success_layout);
        ImageView backgroundIv = (ImageView) findViewById(R.id.cloud_service_backgroud_iv);
        cloudServiceLayout = (LinearLayout) findViewById(R.id.cloud_service_layout);
        cloudServiceCardLayout = (ConstraintLayout) findViewById(R.id.cloud_service_card_layout);
        // The card appears only when cloud service was passed in as enabled.
        cloudServiceCardLayout.setVisibility(cloudServiceEnabled ? View.VISIBLE : View.GONE);
        autoOpenCheckBox = (CheckBox) findViewById(R.id.auto_open_checkBox);
        autoOpenCheckBox.setChecked(false);
        findViewById(R.id.cloud_service_line).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.success_tip_tv)).setText(showWifiSuccess ? R.string.wifi_connect_success : R.string.device_add_success);

        // Posting defers the animation until the view has gone through layout.
        successLayout.post(new Runnable() {
            @Override
            public void run() {
                // The text slides up to -38 dp when the brand string equals "tplink" ignoring
                // case, and to -30 dp otherwise. A single-value ObjectAnimator animates from the
                // current translation to that value over 300 ms while fading in.
                int gap = getString(R.string.brand_type_mercury).equalsIgnoreCase("tplink") ? -38 : -30;
                ObjectAnimator translationUpY = ObjectAnimator.ofFloat(successLayout, "translationY", AppUtils.dp2px(gap, DeviceAddSuccessActivity2.this));
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(successLayout, "Alpha", 0.f, 1.f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationUpY, alphaAnimator);
                animatorSet.setDuration(300);
                animatorSet.start();
            }
        });

        backgroundIv.post(new Runnable() {
            @Override
            public void run() {
                Animation alphaAnimation = new AlphaAnimation(0.f, 1.f);
                // Scales from 80% to full size, pivoting at the horizontal centre and the bottom
                // edge, so the image grows upward.
                Animation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.f);
                // False lets each child keep its own interpolator; the shared 300 ms duration
                // still applies to both.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(300);
                backgroundIv.startAnimation(animationSet);
            }
        });

        finishButton = (TextView) findViewById(R.id.device_add_finish_btn);
        finishButton.setOnClickListener(this);
        // The checkbox click also reaches onClick, which ignores every id except the finish
        // button. The checked state itself is tracked through onCheckedChanged.
        autoOpenCheckBox.setOnClickListener(this);
        autoOpenCheckBox.setOnCheckedChangeListener(this);
    }

    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent appEvent) {
            if (appEvent.id == pendingEventId) {
                handleAppEvent(appEvent);
            }
        }
    };

    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        // The event carries the result text in its buffer.
        eventData = new String(event.buffer);
        eventParam = event.param0;
        // A param0 of 0 means the probation succeeded; any other value records "false".
        probationSucceeded = eventParam == 0 ? "true" : "false";

        dismissLoading();

        finishAdd();
    }

    /**
     * The extra keys here match the ones initData reads, including the literal "list_type".
     */
    public static void launch(Activity outActivity, long deviceId, int listType, boolean cloudServiceEnabled, int entrance, boolean showWifiSuccess) {
        Intent intent = new Intent(outActivity, DeviceAddSuccessActivity2.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra("list_type", listType);
        intent.putExtra(CLOUD_SERVICE_KEY, cloudServiceEnabled);
        intent.putExtra(ENTRANCE_KEY, entrance);
        intent.putExtra(SHOW_WIFI_SUCCESS_KEY, showWifiSuccess);
        outActivity.startActivity(intent);
    }

    public static void showAddResult(Activity activity, String recordName, int entranceFlag) {
    }
}
