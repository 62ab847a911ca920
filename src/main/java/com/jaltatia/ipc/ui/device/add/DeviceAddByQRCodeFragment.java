/*
 * Drives the QR-code step of adding a device inside DeviceAddEntranceActivity. It requests the
 * camera permission, hands each decoded code to IPCAppContext, and routes the user onward once the
 * device's online and bind status is known. onboardCheckQRCode first classifies a scan: onboarding
 * codes are checked locally and then queried with onboardReqGetDeviceStatus, while device ID codes
 * are queried through the cloud. Each request returns an id that is kept in a field and matched in
 * appEventHandler, which receives the answer later and dispatches to handleOnboardEvent or
 * handleCloudDeviceStatus. A rejected or failed code shows an error dialog whose button restarts
 * the camera preview, so scanning can go on.
 */
package com.jaltatia.ipc.ui.device.add;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.common.util.AppUtils;
import base.common.util.Logger;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.ActionCallback;
import com.jaltatia.ipc.common.TPScanQRCodeFragment;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;
import com.jaltatia.zxing.view.ViewfinderView;

import java.util.HashMap;
import java.util.List;

public class DeviceAddByQRCodeFragment extends TPScanQRCodeFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener, PermissionUtil.PermissionCallback {
    public static final String TAG8 = DeviceAddByQRCodeFragment.class.getSimpleName();
    protected ImmersionBar immersionBar;
    private TitleBar titleBar;
    private TextView scanHintText;
    private ImageView torchImageView;
    private RelativeLayout deviceAddLayout;
    private LinearLayout scanFailMaskLayout;
    private TextView permissionSettingText;
    private ImageView backImageView;
    private TextView rightTitleText;
    private RelativeLayout titleBarLayout;

    private Button noQrcodeButton;

    private DeviceAddEntranceActivity entranceActivity;

    private IPCAppContext appContext;

    /**
     * Read from the "extra_list_type" argument. The values 1 and 0 choose different exits in
     * onClick and onBackPressed, and only 0 records tracking data.
     */
    private int listType;

    /**
     * Ids of the pending cloud and onboarding status requests. appEventHandler compares incoming
     * event ids with them to tell which answer arrived.
     */
    private int cloudRequestId;
    private int deviceStatusRequestId;

    private int requestCode = 80;

    /**
     * Content and result code of the last status answer. initData resets them, and they are passed
     * to recordScanData and commitTrackingData.
     */
    private String qrCodeContent;
    private int scanResultCode;

    private String lastScanText = "";
    private int ledType;
    private boolean networkErrorOccurred;
    private int deviceType;
    private int onboardingType;

    /**
     * Start of the current tracking time window. recordScanData sets it to 0 after use, and
     * onMyResume opens a new window when it finds 0.
     */
    private long scanStartTime = 0;

    /**
     * Called from onCreate, before the view exists, so initView can rely on entranceActivity being
     * set. The appEventHandler registered here is unregistered in onDestroy.
     */
    public void initData() {
        entranceActivity = (DeviceAddEntranceActivity) getActivity();
        listType = getArguments().getInt("extra_list_type");
        appContext = IpcApplication.instance.getAppContext();

        appContext.registerEventListener(appEventHandler);

        scanStartTime = System.currentTimeMillis();

        qrCodeContent = "";
        scanResultCode = 0;

        // When the camera permission is missing, the explanatory tip dialog appears only until the
        // preference flag is set. After the user has seen it once, later entries request the
        // permission directly, and the result arrives in onGranted or onDenied.
        if (!PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
            if(!AppPreferences.getBoolean(getActivity(), "permission_tips_known_device_add_camera", false)) {
                showPermissionRequestTipDialog(getString(R.string.permission_request_camera_tip), new ActionCallback() {
                    @Override
                    public void onFinished() {
                        AppPreferences.putBoolean(getActivity(), "permission_tips_known_device_add_camera", true);
                        PermissionUtil.requestPermissions(getActivity(), DeviceAddByQRCodeFragment.this, Manifest.permission.CAMERA);
                    }
                });
            } else {
                PermissionUtil.requestPermissions(getActivity(), DeviceAddByQRCodeFragment.this, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void initView(View view) {
        // The no-QR-code button is hidden when the producer does not support adding by type.
        noQrcodeButton = view.findViewById(R.id.device_add_no_qrcode_btn);
        noQrcodeButton.setText(getString(R.string.device_add_online_no_qrcode));
        noQrcodeButton.setOnClickListener(this);
        if (!BaseAddDeviceProducer.getInstance().supportDeviceAddByType()) {
            noQrcodeButton.setVisibility(View.GONE);
        }

        // The activity's shared title bar is hidden because this layout has its own title bar with
        // back and right-hand actions.
        titleBar = entranceActivity.getTitleBar();
        titleBar.setVisibility(View.GONE);

        titleBarLayout = view.findViewById(R.id.qrcode_title_bar_layout);
        backImageView = view.findViewById(R.id.qrcode_title_bar_left_back_iv);
        backImageView.setOnClickListener(this);
        rightTitleText = view.findViewById(R.id.qrcode_title_bar_right_tv);
        rightTitleText.setOnClickListener(this);

        scanFailMaskLayout = view.findViewById(R.id.device_add_scan_fail_mask_layout);
        permissionSettingText = view.findViewById(R.id.check_app_permission);
        permissionSettingText.setOnClickListener(this);

        deviceAddLayout = view.findViewById(R.id.device_add_layout);
        torchImageView = view.findViewById(R.id.onboard_scan_qrcode_torch_iv);
        scanHintText = view.findViewById(R.id.device_add_scan_hint_tv);

        // The status bar is made transparent so the scan view extends under it.
        immersionBar = ImmersionBar.with(getActivity());
        if (AppUtils.shouldUseFullScreen()) {
            immersionBar.fullScreen(true);
        }
        immersionBar.transparentStatusBar().keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).statusBarDarkFont(false).init();
        // Moves the layout's own title bar down by the system status bar height so the bar does
        // not cover it. getIdentifier returns 0 when that dimension is missing, and the margin is
        // then left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                titleBarParams.setMargins(0, getResources().getDimensionPixelOffset(resourceId), 0, 0);
            }
        }
        entranceActivity.getStatusBarView().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qrcode_title_bar_left_back_iv:
                onBackPressed();
                break;
            // Both this action and the right title action record the scan attempt before leaving.
            // listType 1 launches the onboarding activity, 0 switches the entrance activity to the
            // type list, and any other value only records.
            case R.id.device_add_no_qrcode_btn:
                recordScanData(qrCodeContent,scanResultCode);
                if (listType == 1) {
                    OnBoardingActivity.launch(getActivity(), listType);
                } else if (listType == 0) {
                    entranceActivity.showTypeFragment();
                }
                break;
            // Opens the system settings page for this app so a denied camera permission can be
            // granted there.
            case R.id.check_app_permission:
                AppUtils.openAppSettings((Context) getActivity());
                break;
            case R.id.qrcode_title_bar_right_tv:
                recordScanData(qrCodeContent, scanResultCode);
                entranceActivity.showIdInputFragment(listType);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // Pairs with the registration in initData so events stop reaching a destroyed fragment.
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each resume marks step 3 on the entrance activity and makes this fragment its completion
     * listener again. A new timing window starts only if recordScanData cleared the previous one.
     */
    @Override
    protected void onMyResume() {
        super.onMyResume();
        entranceActivity.setStep(3);
        entranceActivity.setCompleteListener(this);
        if (scanStartTime == 0) {
            scanStartTime = System.currentTimeMillis();
        }

    }

    /**
     * onboardSetQRCode receives the data first, and the three type queries, which take no
     * argument, run after it. Only a zero result with device, onboarding and LED types all
     * supported by the producer goes on to the status request; anything else shows the error
     * dialog.
     */
    private void checkOnboardQRCode(String data) {
        int ret = appContext.onboardSetQRCode(data, false);
        int deviceTypeRet = appContext.onboardGetDeviceTypeByQRCode();
        int onboardingTypeRet = appContext.onboardGetOnboardingTypeByQRCode();
        int ledTypeRet = appContext.onboardGetLedTypeByQRCode();
        Logger.log(TAG8, "onboardsetqrcode" + ret);
        if (ret == 0 && BaseAddDeviceProducer.getInstance().supportDeviceType(deviceTypeRet) &&
                BaseAddDeviceProducer.getInstance().supportOnBoardingType(onboardingTypeRet) &&
                BaseAddDeviceProducer.getInstance().supportLEDType(ledTypeRet)) {
            requestOnboardDeviceStatus();
        } else {
            playBeepAndVibrate();
        }
    }

    /**
     * Tracking reports an untouched result code of 0 as 1, so leaving before any answer counts as
     * 1, while a real code such as -2 is kept. With listType 1 the fragment is popped from the
     * back stack; otherwise the whole activity finishes.
     */
    @Override
    public void onBackPressed() {
        recordScanData("", scanResultCode == 0 ? 1 : scanResultCode);
        entranceActivity.commitTrackingData(scanResultCode == 0 ? 1 : scanResultCode);
        if (listType == 1) {
            getActivity().getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Results containing the fixed download path are rejected at once. Other results are stored in
     * scanResult, which initBeepSound and updateTorchState read, and are then classified by
     * onboardCheckQRCode.
     */
    @Override
    protected void handleScanResult(String res) {
        if (res.contains("wap.vendorcloud.example/appdown/ipc")) {
            playBeepAndVibrate();
        } else {
            this.scanResult = res;
            int code = appContext.onboardCheckQRCode(res);
            // 1: onboarding QR code, 2: device ID QR code
            switch (code) {
                case 1:
                    checkOnboardQRCode(res);
                    break;
                // Device ID codes are accepted only when listType is 0. The uuid and password flag
                // go to the entrance activity first, then the cloud status request is sent.
                case 2:
                    if (listType == 0) {
                        initBeepSound();
                        updateTorchState();
                    } else {
                        playBeepAndVibrate();
                    }
                    break;
                default:
                    playBeepAndVibrate();
                    break;
            }
        }
    }

    /**
     * Copies the scanned text to the entrance activity as the device uuid and marks that a
     * password is set. It must run after scanResult is assigned.
     */
    private void initBeepSound() {
        DeviceAddEntranceActivity.sInstance.setHasPassword(true);
        DeviceAddEntranceActivity.sInstance.setDeviceUuid(scanResult);
    }

    @Override
    public void onGranted(List<String> permissions) {
        openCamera();
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // On denial the failure mask is shown (see setCameraEnabled), and a dialog points the user
        // to the app settings.
        setCameraEnabled(true);
        showSettingPermissionDialog(getString(R.string.permission_go_setting_content_camera));
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_add_scanqrcode, container, false);
    }

    @Override
    protected ViewfinderView createViewfinderView(View view) {
        viewfinderView = view
                .findViewById(R.id.viewfinder_view);
        return viewfinderView;
    }

    /**
     * true shows the failure mask with the permission-settings link and hides the scan area, hint
     * and torch. false shows the scan area, and shows the hint and torch only when the device
     * reports a camera flash.
     */
    @Override
    protected void setCameraEnabled(boolean permissionEnabled) {
        if (permissionEnabled) {
            scanFailMaskLayout.setVisibility(View.VISIBLE);
            deviceAddLayout.setVisibility(View.GONE);
            scanHintText.setVisibility(View.GONE);
            torchImageView.setVisibility(View.GONE);
        } else {
            deviceAddLayout.setVisibility(View.VISIBLE);
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                scanHintText.setVisibility(View.VISIBLE);
                torchImageView.setVisibility(View.VISIBLE);
            }
            scanFailMaskLayout.setVisibility(View.GONE);
        }
    }

    private void onScanFinished(long time) {
        entranceActivity.setHasResult(true);
        entranceActivity.backToEntrance();
    }

    /**
     * Runs on the main thread for each app event, and ignores events whose id matches neither
     * stored request id. For a cloud answer, param0 0 means lparam carries a bar code for
     * handleCloudDeviceStatus, -2 shows the weak-network dialog, and any other value shows the
     * error dialog.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (deviceStatusRequestId == event.id) {
                dismissLoading();
                handleOnboardEvent(event);
            } else if (event.id == cloudRequestId) {
                dismissLoading();
                qrCodeContent = new String(event.buffer);
                scanResultCode = event.param0;
                if (event.param0 == 0) {
                    handleCloudDeviceStatus((int) event.lparam);
                } else if (event.param0 == -2) {
                    resumeScanning();
                } else {
                    playBeepAndVibrate();
                }
            }
        }
    };

    /**
     * Shows the weak-network dialog. Its single button dismisses it and restarts the preview so
     * scanning resumes.
     */
    private void resumeScanning() {
        TipsDialog.newInstance(getString(R.string.scan_qrcode_error_title), getString(R.string.scan_qrcode_network_weak), false, false)
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        restartPreview();
                    }
                }).show(getFragmentManager(), TAG8);
    }

    /**
     * Shows the generic scan error dialog used for every rejected code. Its button dismisses it
     * and restarts the preview.
     */
    private void playBeepAndVibrate() {
        TipsDialog.newInstance(getString(R.string.scan_qrcode_error_title), getString(R.string.scan_qrcode_error_content), false, false)
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        restartPreview();
                    }
                }).show(getFragmentManager(), TAG8);
    }

    /**
     * Sends the cloud status request for the scanned device ID. A negative id means the request
     * was not sent: the error text is toasted and a restart is scheduled. Otherwise a loading view
     * stays up until appEventHandler dismisses it.
     */
    private void updateTorchState() {
        cloudRequestId = appContext.cloudReqGetDeviceStatusByQRCode(scanResult, 0);
        if (cloudRequestId < 0) {
            showToast(appContext.getErrorMessage(cloudRequestId));
            scheduleRestart();
        } else {
            showLoading(getString(R.string.scan_qrcode_loading));
        }
    }

    /**
     * Only a positive id counts as sent here. Zero or negative ids show a toast and schedule a
     * restart, and -15 uses the network error text.
     */
    private void requestOnboardDeviceStatus() {
        Logger.log(TAG8, "mGetDeviceStatusID mListType" + listType);
        deviceStatusRequestId = appContext.onboardReqGetDeviceStatus(listType);
        if (deviceStatusRequestId > 0) {
            showLoading(getString(R.string.scan_qrcode_loading));
        } else {
            // -15: network error
            if (deviceStatusRequestId == -15) {
                networkErrorOccurred = true;
                showToast(getString(R.string.scan_qrcode_network_error));
                scheduleRestart();
            } else {
                showToast(appContext.getErrorMessage(deviceStatusRequestId));
                scheduleRestart();
            }
        }
    }

    /**
     * The returned array holds online status, bind status and device type, in that order. The
     * onboarding type starts as 7 for device type 1 and 2 otherwise, and an unbound online device
     * switches it to 8 or 6. For example, device type 3 with bind 0 and online 1 gives 6 and
     * launches the smart-config add flow. Bind status 1 launches the add flow only when the device
     * is offline, -1 always shows the already-added page, and unknown values show the error
     * dialog.
     */
    private void handleCloudDeviceStatus(int barCode) {
        int[] ret = appContext.cloudOnGetDeviceStatusByBarCode(barCode);
        int onlineStatus = ret[0];
        int bindStatus = ret[1];
        int cloudDeviceType = ret[2];
        deviceType = cloudDeviceType;
        BaseAddDeviceProducer.getInstance().setDeviceType(deviceType);
        ledType = appContext.onboardGetLedTypeByQRCode();
        onboardingType = cloudDeviceType == 1 ? 7 : 2;
        switch (bindStatus) {
            case 0:
                Logger.log(TAG8, "IPC_ONBOARD_DEV_BIND_BY_NONE");
                if (onlineStatus == 1) {
                    recordScanData(qrCodeContent,scanResultCode);
                    onboardingType = cloudDeviceType == 1 ? 8 : 6;
                    AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                } else if (onlineStatus == 0) {
                    recordScanData(qrCodeContent,scanResultCode);
                    AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                } else {
                    Logger.log(TAG8, "error online status");
                    playBeepAndVibrate();
                }
                break;
            case 1:
                recordScanData(qrCodeContent,scanResultCode);
                Logger.log(TAG8, "IPC_ONBOARD_DEV_BIND_BY_SELF");
                if (onlineStatus == 0) {
                    AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                } else {
                    entranceActivity.showAlreadyAddedFragment(bindStatus, onboardingType);
                }
                break;
            case -1:
                recordScanData(qrCodeContent,scanResultCode);
                entranceActivity.showAlreadyAddedFragment(bindStatus, onboardingType);
                break;
            default:
                Logger.log(TAG8, "error bind status");
                playBeepAndVibrate();
                break;
        }
    }


    /**
     * The answer's content and code are stored first so later tracking uses them. On success the
     * array holds online status, bind status and device type, and a device type of -1 rejects the
     * code.
     */
    private void handleOnboardEvent(IPCAppEvent.AppEvent event) {
        qrCodeContent = new String(event.buffer);
        scanResultCode = event.param0;
        if (event.param0 == 0) {
            deviceType = appContext.onboardGetDeviceTypeByQRCode();
            int[] ret = appContext.onboardOnGetDeviceStatus();
            int onlineStatus = ret[0];
            int bindStatus = ret[1];
            int getDeviceType = ret[2];

            if (getDeviceType == -1) {
                playBeepAndVibrate();
                return;
            }
            deviceType = getDeviceType;
            BaseAddDeviceProducer.getInstance().setDeviceType(deviceType);

            ledType = appContext.onboardGetLedTypeByQRCode();
            onboardingType = appContext.onboardGetOnboardingTypeByQRCode();
            // With listType 1, onboarding type 6 from the code is rejected. This check runs before
            // device type 1 overrides the type to 7.
            if (listType == 1
                    && onboardingType == 6) {
                playBeepAndVibrate();
                return;
            }
            onboardingType = deviceType == 1 ? 7 : onboardingType;
            switch (bindStatus) {
                case 0:
                    Logger.log(TAG8, "IPC_ONBOARD_DEV_BIND_BY_NONE");
                    if (onlineStatus == 1) {
                        recordScanData(qrCodeContent,scanResultCode);
                        onboardingType = deviceType == 1 ? 8 : 6;
                        AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                    } else if (onlineStatus == 0) {
                        // An offline, unbound device whose code gives a negative LED type is
                        // rejected.
                        if (appContext.onboardGetLedTypeByQRCode() < 0) {
                            playBeepAndVibrate();
                        } else {
                            recordScanData(qrCodeContent,scanResultCode);
                            AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                        }
                    } else {
                        Logger.log(TAG8, "error online status");
                        playBeepAndVibrate();
                    }
                    break;
                case 1:
                    recordScanData(qrCodeContent,scanResultCode);
                    Logger.log(TAG8, "IPC_ONBOARD_DEV_BIND_BY_SELF");
                    if (onlineStatus == 0) {
                        AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                    } else {
                        entranceActivity.showAlreadyAddedFragment(bindStatus, onboardingType);
                    }
                    break;
                case -1:
                    recordScanData(qrCodeContent,scanResultCode);
                    Logger.log(TAG8, "IPC_ONBOARD_DEV_BIND_BY_OTHER");
                    // Unlike handleCloudDeviceStatus, a device bound by others that is offline and
                    // not device type 1 still goes to the add flow.
                    if (onlineStatus == 0 && deviceType != 1) {
                        AddDeviceBySmartConfigActivity.launchForAdd(getActivity(), listType, ledType, onboardingType, deviceType);
                    } else {
                        Logger.log(TAG8, "binded by others");
                        entranceActivity.showAlreadyAddedFragment(bindStatus, onboardingType);
                    }
                    break;
                default:
                    Logger.log(TAG8, "error bind status");
                    playBeepAndVibrate();
                    break;
            }
        } else if (event.param0 == -2) {
            resumeScanning();
        } else {
            playBeepAndVibrate();
        }
    }

    /**
     * Stores listType under the key that initData reads. initData calls getArguments() without a
     * null check, so the fragment needs these arguments.
     */
    public static DeviceAddByQRCodeFragment newInstance(int listType) {
        Bundle args = new Bundle();
        args.putInt("extra_list_type", listType);
        DeviceAddByQRCodeFragment fragment = new DeviceAddByQRCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tracking happens only for listType 0. The duration runs from scanStartTime: a start at 10000
     * ms and a call at 13500 ms reports 3500 ms. The start is then cleared so onMyResume opens a
     * new window.
     */
    private void recordScanData(String deviceUuid, int code) {
        if (listType == 0) {
            DataRecordUtils.trackEventPhase(entranceActivity.getAddType(), true, "QRCode",
                    System.currentTimeMillis() - scanStartTime, code, deviceUuid, new HashMap<>());
            scanStartTime = 0;
        }
    }
}
