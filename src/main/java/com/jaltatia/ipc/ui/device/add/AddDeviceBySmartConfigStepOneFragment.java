/*
 * Shows the first smart-config step, where the user confirms the device's LED prompt before Wi-Fi
 * setup continues. onCreate runs initData, which copies device type, LED status, onboarding state
 * and list type from the host AddDeviceBySmartConfigActivity, loads the shared producer, and plays
 * an LED prompt sound for new adds. onCreateView then runs initView, which fills the image, guide
 * text and buttons from the producer's resource map for that device type. Pressing OK moves to
 * step two through the host once location permission is held, or after a denial has been recorded.
 * Otherwise it goes through a one-time explanation dialog and the PermissionCallback methods.
 */
package com.jaltatia.ipc.ui.device.add;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.common.ActionCallback;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.AddDeviceProducer;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AddDeviceBySmartConfigStepOneFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener, PermissionUtil.PermissionCallback {
    public static final String TAG = AddDeviceBySmartConfigStepOneFragment.class.getSimpleName();
    private TitleBar titleBar;
    private TextView okButton;
    private TextView errorView;
    private GifImageView gifView;
    private TextView guideContentView;
    private int deviceType;
    private int ledStatus;
    private int onboardingState;
    private int listType;

    private MediaPlayer mediaPlayer;

    /**
     * Starts from the producer, but initView forces it to false for the reboot flow and onClick
     * clears it once the tip screen is opened.
     */
    private Boolean hasTips;

    private AddDeviceBySmartConfigActivity activity;
    private AddDeviceProducer producer;

    /**
     * Set in onDenied; it lets the next OK press go straight to step two instead of asking for
     * location permission again.
     */
    private boolean permissionDenied;

    /**
     * Kept in a field so onPause can stop and release it. A null result from MediaPlayer.create
     * just means no sound plays.
     */
    private void playSound(int sound) {
        mediaPlayer = MediaPlayer.create(getActivity(), sound);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Must run before initView, which relies on activity, producer and the copied state; onCreate
     * always runs before onCreateView.
     */
    @Override
    public void initData() {
        permissionDenied = false;
        producer = BaseAddDeviceProducer.getInstance();
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        deviceType = activity.getDeviceType();
        ledStatus = activity.getLedStatus();
        onboardingState = activity.getOnboardingState();
        listType = activity.getListType();
        mediaPlayer = null;
        hasTips = producer.hasAddDeviceTips();
        // The prompt sound plays only when the host has no device id (-1). LED status 1 and 2
        // select different sounds, and any other status stays silent.
        if (activity.getAddDeviceId() == -1) {
            switch (ledStatus) {
                case 1:
                    playSound(R.raw.check_twinkle_rg);
                    break;
                case 2:
                    playSound(R.raw.check_twinkle_r);
                    break;
                default:
                    break;
            }
        }
        // dataRecordId and dataRecordPage are fields of the base fragment.
        dataRecordId = activity.getAddType();
        dataRecordPage = "SmartConfigPrepare";
    }

    public static AddDeviceBySmartConfigStepOneFragment newInstance() {
        Bundle args = new Bundle();
        AddDeviceBySmartConfigStepOneFragment fragment = new AddDeviceBySmartConfigStepOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Content is chosen in this order: the gateway resource when the host reports a gateway and
     * one exists, then the onboard map for state 9, then the resource for the LED status. Without
     * a map entry for deviceType, the layout keeps its defaults.
     */
    @Override
    public void initView(View fragmentRootView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        okButton = (TextView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_ok_btn);
        okButton.setOnClickListener(this);

        errorView = (TextView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_error_tv);
        errorView.setOnClickListener(this);

        gifView = (GifImageView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_iv);
        guideContentView = (TextView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_guide_content);
        TextView guideTitleView = (TextView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_guide_title);
        guideTitleView.setText(producer.getPrepareDeviceTitle());

        // The reboot flow never shows the tips icon, whatever the producer reported.
        if (activity.getAddDeviceId() != -1) {
            hasTips = false;
        }

        int tipVisibleResId = hasTips ? R.drawable.device_add_tips_light : 0;
        titleBar.setRightImage(tipVisibleResId, this);

        SparseArray<BaseAddDeviceProducer.ResourceMap> modelResourceMap = producer.getResourceMap();
        BaseAddDeviceProducer.ResourceMap resourceMap = modelResourceMap.get(deviceType);
        if (resourceMap != null) {
            TextView deviceTypeView = (TextView) fragmentRootView.findViewById(R.id.device_add_smartconfig_one_device_type_tv);
            BaseAddDeviceProducer.SmartConfigStepOneResource gatewayResource = resourceMap.getSmartConfigStepOneGatewayResource();
            if (activity.isGatewayDevice() && gatewayResource != null) {
                deviceTypeView.setText(producer.getDeviceName(getActivity(), true, false, activity.isGatewayDevice()));

                setResourceImage(gatewayResource);
                guideContentView.setText(gatewayResource.guideContent);
                okButton.setText(gatewayResource.okContent);
                // A notOkContent of -1 hides the error link, which would otherwise open the reset
                // screen.
                if (gatewayResource.notOkContent == -1) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setText(gatewayResource.notOkContent);
                }
                return;
            }
            deviceTypeView.setText(resourceMap.getTypeStringResource());

            SparseArray<BaseAddDeviceProducer.SmartConfigStepOneResource> resourceSparseArray = resourceMap.getSmartConfigStepOneOnboardMap();
            // Only state 9 uses the onboard map. Because of the early return, a state-9 device
            // with no entry there gets no LED-based fallback either.
            if (resourceSparseArray != null && onboardingState == 9) {
                BaseAddDeviceProducer.SmartConfigStepOneResource resource = resourceSparseArray.get(onboardingState);
                if (resource != null) {
                    setResourceImage(resource);
                    guideContentView.setText(resource.guideContent);
                    okButton.setText(resource.okContent);
                    if (resource.notOkContent == -1) {
                        errorView.setVisibility(View.GONE);
                    } else {
                        errorView.setText(resource.notOkContent);
                    }
                }
                return;
            }

            BaseAddDeviceProducer.SmartConfigStepOneResource resource = resourceMap.getSmartConfigStepOneResourceByLed(ledStatus);
            if (resource != null) {
                setResourceImage(resource);
                // Highlights the part of the guide text matching the string resource
                // device_add_smartconfig_one_time, in the theme highlight color.
                guideContentView.setText(AppUtils.getHighlightText(resource.guideContent,
                        R.string.device_add_smartconfig_one_time,
                        getActivity(),
                        R.color.theme_highlight_on_bright_bg,
                        null));

                okButton.setText(resource.okContent);
                if (resource.notOkContent == -1) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setText(resource.notOkContent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.title_bar_right_iv:
                recordEvent("", 0, listType);
                hasTips = false;
                activity.showTip(1);
                break;
            case R.id.device_add_smartconfig_one_ok_btn://已经闪完绿灯，进入配网下一步
                recordEvent("", 0, listType);
                // Checks in order: permission already held leads to step two. If the explanation
                // has not been seen, the dialog is shown, then remembered, then the permission is
                // requested. A recorded denial leads to step two. Otherwise the permission is
                // requested directly.
                if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    activity.showStepTwo();
                } else if (!AppPreferences.getBoolean(getActivity(), "permission_tips_known_device_add_smart_config_location", false)) {
                    showPermissionRequestTipDialog(getString(R.string.permission_request_location_tip), new ActionCallback() {
                        @Override
                        public void onFinished() {
                            // Saving the flag first means the explanation dialog appears at most
                            // once per install, even if the request is denied.
                            AppPreferences.putBoolean(getActivity(), "permission_tips_known_device_add_smart_config_location", true);
                            PermissionUtil.requestPermissions(getActivity(), AddDeviceBySmartConfigStepOneFragment.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                        }
                    });
                } else {
                    if (permissionDenied) {
                        activity.showStepTwo();
                    } else {
                        PermissionUtil.requestPermissions(this, this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
                break;
            case R.id.device_add_smartconfig_one_error_tv:
                recordEvent("", 0, listType);
                activity.showReset();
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
        View v = inflater.inflate(R.layout.fragment_device_add_smartconfig_step_one, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Any granted result advances; the list of granted permissions is not inspected.
     */
    @Override
    public void onGranted(List<String> permissionsGranted) {
        activity.showStepTwo();
    }

    /**
     * Records the denial and sends the user toward system settings; the flow waits for another OK
     * press to continue.
     */
    @Override
    public void onDenied(List<String> permissionsDenied, boolean isSystemTipsShow) {
        permissionDenied = true;
        showSettingPermissionDialog(getString(R.string.permission_go_setting_content_location));
    }

    /**
     * Records the back event, then hands back to the host activity, which may pass it on to its
     * completeListener.
     */
    @Override
    public void onBackPressed() {
        recordEvent("", 1, listType);
        getActivity().onBackPressed();
    }

    /**
     * Device type 12 always uses the producer's panel switch icon. Otherwise drawableType 0 sets a
     * static image and 1 decodes a GIF; a failed decode is logged and leaves the current image,
     * and other types set nothing.
     */
    private void setResourceImage(BaseAddDeviceProducer.SmartConfigStepOneResource resource) {
        if (deviceType == 12) {
            gifView.setImageResource(producer.getPanelSwitchIconResource());
        } else {
            switch (resource.drawableType) {
                case 0:
                    gifView.setImageResource(resource.drawable);
                    break;
                case 1:
                    try {
                        GifDrawable gifDrawable = new GifDrawable(getResources(), resource.drawable);
                        gifView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        Logger.error(TAG, getString(R.string.device_add_find_gif_error));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
