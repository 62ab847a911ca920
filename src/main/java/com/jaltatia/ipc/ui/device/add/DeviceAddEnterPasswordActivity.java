/*
 * Password screen of the device add flow, opened for result with request code 502. The start
 * method sends the add request itself for an ONVIF-discovered device. The startOnboard method only
 * returns the typed password to its caller. Confirm calls finishEntranceActivity, which relies on
 * the result saved by the last validator run. Without onboard mode, the screen waits for an
 * IPCAppEvent whose id matches requestId. Success marks authentication complete, sets result 1 and
 * finishes; failures lead to dialogs or toasts. The event handler is registered in initIntentData
 * and removed in onDestroy.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import base.common.util.AppUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

public class DeviceAddEnterPasswordActivity extends DeviceAddBaseActivity {
    private static final String TAG = DeviceAddEnterPasswordActivity.class.getSimpleName();
    private static final String REMAIN_TIME_EXTRA_KEY = "pwd_err_remain_time";
    private static final int RETRY_LIMIT = 3;
    /**
     * When remainTime equals MAX_ATTEMPTS - 1 (9), showRemainTimeTip shows nothing.
     */
    public static final int MAX_ATTEMPTS = 10;

    public static void start(Activity activity, DeviceBeanFromOnvif device, int listType, int remainingAttempt) {
        Intent intent = new Intent(activity, DeviceAddEnterPasswordActivity.class);
        intent.putExtra(ADD_LIST_TYPE_EXTRA_KEY, listType);
        intent.putExtra(ONVIF_BIND_BEAN_KEY, device);
        intent.putExtra(REMAIN_TIME_EXTRA_KEY, remainingAttempt);
        // Callers match result 1 on request code 502.
        activity.startActivityForResult(intent, 502);
    }

    public static void startOnboard(Activity activity, boolean onboardMode, int remainingAttempt, int listType) {
        Intent intent = new Intent(activity, DeviceAddEnterPasswordActivity.class);
        intent.putExtra(ADD_LIST_TYPE_EXTRA_KEY, listType);
        intent.putExtra(ONBOARD_MODE_EXTRA, onboardMode);
        intent.putExtra(REMAIN_TIME_EXTRA_KEY, remainingAttempt);
        activity.startActivityForResult(intent, 502);
    }

    private static final String ONVIF_BIND_BEAN_KEY = "bundle_onvif_device_bean";
    private static final String ADD_LIST_TYPE_EXTRA_KEY = "extra_list_type";
    private static final String ONBOARD_MODE_EXTRA = "onboard_mode";

    private DeviceBeanFromOnvif onvifDevice;
    private int listType;
    /**
     * Id returned by devReqAddDevice; the handler ignores events carrying any other id.
     */
    private int requestId;

    private TitleBar titleBar;

    private TPCommonEditTextCombine passwordEdit;

    private boolean isPending = false;

    private boolean onboardMode;
    private int remainTime;

    /**
     * Overwritten on each validator run; finishEntranceActivity reads whatever the latest run
     * stored.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (requestId != event.id) {
                return;
            }
            dismissLoading();
            // param0 of 0 means success; any other value goes to the error branches below.
            if (event.param0 == 0) {
                if (DeviceAddEntranceActivity.sInstance != null) {
                    DeviceAddEntranceActivity.sInstance.setHasResult(true);
                }
                appContext.AppConfigUpdateIsAuthenticationCompleted(true, onvifDevice.getId());
                setResult(1);
                finish();
            } else {


                // For list type 1, codes -2 and -15 show the add-failed dialog, which takes
                // precedence over the other error branches.
                if (listType == 1) {
                    if (event.param0 == -2 || event.param0 == -15) {
                        showAddFailedDialog(onvifDevice);
                        return;
                    }
                }

                if (IpcUtils.isSessionInvalidEvent(event)) {
                    // The first buffer byte holds an ASCII digit, so a buffer starting with '3'
                    // gives 3.
                    int remainTime = event.buffer[0] - '0';
                    showRemainTimeTip(remainTime);
                } else if (event.param0 == -14) {
                    String errorMessage = IpcApplication.instance.getAppContext().getErrorMessage(event.param1);
                    // Button 1 leads to the hotline dialog; button 2 only closes the dialog.
                    TipsDialog.newInstance(getString(R.string.device_add_failure), errorMessage, false, false)
                            .setButtonText(2,
                                    getString(R.string.device_add_failure_not_care))
                            .setButtonText(1,
                                    getString(R.string.device_add_failure_to_contact_support))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int btnId, TipsDialog dialog) {
                                    dialog.dismiss();
                                    if (btnId == 1) {
                                        showHotlineDialog();
                                    }
                                }
                            }).show(getFragmentManager(), TAG);
                } else if (event.lparam == -40404L) {
                    showToast(getString(R.string.device_add_dev_lock));
                } else {
                    showToast(appContext.getErrorMessage(event.param1));
                }
            }
        }
    };

    private void initIntentData() {
        onvifDevice = getIntent().getParcelableExtra(ONVIF_BIND_BEAN_KEY);
        // Defaults: list type -1, not onboard, and 0 remaining attempts, which suppresses the tip
        // in initViews.
        listType = getIntent().getIntExtra(ADD_LIST_TYPE_EXTRA_KEY, -1);
        onboardMode = getIntent().getBooleanExtra(ONBOARD_MODE_EXTRA, false);
        remainTime = getIntent().getIntExtra(REMAIN_TIME_EXTRA_KEY, 0);
        appContext.registerEventListener(eventHandler);
        sanityResult = null;

        // Takes its value from the entrance activity's getStatusBarHeight, or 80 without that
        // activity, and then sets the entrance value to 80; requestAddDevice sends this value as
        // the port.
        port = DeviceAddEntranceActivity.sInstance != null ? DeviceAddEntranceActivity.sInstance.getStatusBarHeight() : 80;
        if (DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.setStatusBarHeight(80);
        }

        // for data tracking
        if (DeviceAddEntranceActivity.sInstance != null) {
            addType = DeviceAddEntranceActivity.sInstance.addType;
            recordName = "EnterPassword";

            // On exit, records event 1 and commits the entrance's tracking data with 1.
            exitListener = new ExitListener() {
                @Override
                public void onExit() {
                    recordAddEvent("", 1, listType);
                    if (DeviceAddEntranceActivity.sInstance != null)
                        DeviceAddEntranceActivity.sInstance.commitTrackingData(1);
                }
            };
        }
    }

    private void initPasswordInput() {
        passwordEdit.setLabel(getString(R.string.device_add_ipc_password_admin_password), true, R.drawable.device_add_password_show_off);
        passwordEdit.setHint(null, R.string.common_enter_password);
        passwordEdit.setShowRealTimeErrorMsg(false);
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Checks the text as a login password; the stored result decides whether confirm
                // proceeds.
                sanityResult = IpcApplication.instance.getAppContext()
                        .devSanityCheck(text, "password", "null", "login");
                return sanityResult;
            }
        });
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action confirms only when the confirm button is enabled; otherwise
                // it just hides the keyboard.
                if (titleBar.getRightText().isEnabled()) {
                    finishEntranceActivity();
                } else {
                    AppUtils.hideSoftInput((Context) DeviceAddEnterPasswordActivity.this);
                }
            }
        });
        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only while the field is non-empty.
                titleBar.getRightText().setEnabled(!s.toString().equals(""));
            }
        });

        passwordEdit.getClearEditText().setFocusable(true);
        passwordEdit.getClearEditText().requestFocusFromTouch();
    }

    private void initViews() {
        titleBar = findViewById(R.id.device_enter_password_bar);

        titleBar.setRightText(getString(R.string.common_confirm), this);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setLeftImage(0, this);
        titleBar.setDividerVisible(View.INVISIBLE);
        ((TextView) titleBar.getRightText())
                .setTextColor(getResources().getColorStateList(R.color.selector_common_titlebar_text_color));
        // Stays disabled until afterTextChanged sees text.
        titleBar.getRightText().setEnabled(false);

        passwordEdit = (TPCommonEditTextCombine) findViewById(R.id.device_add_password_enter_edt);

        initPasswordInput();
        if (onvifDevice != null) {
            TextView tipsTv = findViewById(R.id.device_add_enter_password_guide_content_tv);

            tipsTv.setText(getString(onvifDevice.isIPC() ? R.string.device_add_password_title_content
                    : R.string.device_add_nvr_password_title_content));
        }

        if (onboardMode) {
            boolean isNVR = false;
            // Onboarding states 7 and 8 select the NVR wording; every other state uses the IPC
            // wording.
            if (AddDeviceBySmartConfigActivity.INSTANCE.getOnboardingState() == 7 ||
                    AddDeviceBySmartConfigActivity.INSTANCE.getOnboardingState() == 8) {
                isNVR = true;
            }
            TextView tipsTv = findViewById(R.id.device_add_enter_password_guide_content_tv);
            tipsTv.setText(getString(isNVR ? R.string.device_add_nvr_password_title_content : R.string.device_add_password_title_content));
        }

        // Zero or negative means no earlier failure to report.
        if (remainTime <= 0) {
            return;
        }



        showRemainTimeTip(remainTime);
    }

    private void showRemainTimeTip(int remainTime) {
        if (remainTime == MAX_ATTEMPTS - 1) {
            return;
        }
        // 3, 2 or 1 show the remaining count; 0, negative values, 4 to 8 and values above 9 show
        // the generic password error.
        showToast(remainTime <= RETRY_LIMIT && remainTime > 0 ?
                getString(R.string.device_add_remain_time_tip, String.valueOf(remainTime)) :
                getString(R.string.device_add_password_error_tips));
    }

    private void returnOnboardResult() {
        recordAddEvent("", 0, listType);
        Intent intent = new Intent();
        // The password goes back under the same key that carried the boolean flag in.
        intent.putExtra(ONBOARD_MODE_EXTRA, passwordEdit.getText());
        setResult(1, intent);

        finish();
    }

    private void requestAddDevice() {
        // Logs in as admin on the port field; loading shows only when a positive id is returned.
        requestId = appContext.devReqAddDevice(onvifDevice.getIp(), port, "admin", passwordEdit.getText(),
                onvifDevice.getId(), onvifDevice.getType(), listType, 0);
        if (requestId > 0) {
            showLoading(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 506 with result 1 closes this screen with result 1, but only when an ONVIF
        // device was given.
        if (requestCode == 506 && resultCode == 1) {
            if (onvifDevice != null) {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (onboardMode) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the title bar text buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                onBackPressed();
                break;
            case R.id.title_bar_right_tv:
                finishEntranceActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_enter_password);
        initIntentData();
        initViews();
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onStepDone() {
        super.onStepDone();
        setResult(1);
        finish();
    }

    public void finishEntranceActivity() {
        AppUtils.hideSoftInputFrom(titleBar, this);
        // A negative error code from the last validation blocks both onboarding and the add
        // request.
        if (sanityResult.errorCode < 0) {
            return;
        } else if (onboardMode) {
            returnOnboardResult();
        } else {
            requestAddDevice();
        }
    }

    private int port;

    @Override
    public void onPortInput(int port) {
        super.onPortInput(port);

        // Same request as requestAddDevice, but it uses the port passed to this callback instead
        // of the field.
        requestId = appContext.devReqAddDevice(onvifDevice.getIp(), port, "admin", passwordEdit.getText(),
                onvifDevice.getId(), onvifDevice.getType(), listType, 0);
        if (requestId > 0) {
            showLoading(null);
        }
    }
}
