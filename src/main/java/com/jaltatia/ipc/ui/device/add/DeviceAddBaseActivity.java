/*
 * Shared base for device-add screens. It holds flow state (current step, add type, record name,
 * start time) and offers exit, hotline, add-failure and ONVIF port dialogs. Its helpers close this
 * screen and also the entrance screen held in DeviceAddEntranceActivity.sInstance. Subclasses plug
 * in through onPortInput, onStepDone, ExitListener and AddCompleteListener. startTime is set on
 * the first resume after it was zero and cleared after each successful recordAddEvent, so each
 * recorded phase is timed from the next resume.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.text.InputType;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.CommonWithPicEditTextDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

import java.util.HashMap;

public class DeviceAddBaseActivity extends BaseActivity {

    private static final String TAG = DeviceAddBaseActivity.class.getSimpleName();

    private TitleBar titleBar;
    protected int currentStep;
    protected int addType;
    protected String recordName;
    protected long startTime;
    protected ExitListener exitListener;
    protected AddCompleteListener completeListener;

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    /**
     * The dialog text lists the device type (NVR or IPC), its IP and a port hint; the confirmed
     * port is handed to onPortInput.
     */
    private void showOnvifPortDialog(final DeviceBeanFromOnvif deviceBean) {
        String deviceType = null;
        if (deviceBean.isNVR()) {
            deviceType = getString(R.string.device_add_type_nvr2);
        } else if (deviceBean.isIPC()) {
            deviceType = getString(R.string.device_add_type_ipc2);
        }
        String desc = deviceType + "\n" + getString(R.string.device_add_ip_address) + ":"
                + deviceBean.getIp() + "\n"
                + getString(R.string.device_add_port_error_tips);
        CommonWithPicEditTextDialog.newInstance(desc,
                true, false, InputType.TYPE_CLASS_NUMBER)
                .setListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                    @Override
                    public void onDialogConfirmed(CommonWithPicEditTextDialog dialog) {
                        dialog.dismiss();
                        String portInputStr = dialog.getEditTextCombine().getClearEditText().getText().toString();
                        int port;
                        try {
                            // Empty input gives port 80. Input that does not parse, such as
                            // "99999999999" (beyond int range), closes the dialog without calling
                            // onPortInput.
                            port = !portInputStr.equals("") ? Integer.valueOf(portInputStr) : 80;
                        } catch (NumberFormatException e) {
                            return;
                        }
                        onPortInput(port);
                    }
                })
                .show(getFragmentManager(), TAG);
    }

    /**
     * Sets result 1 on the entrance only when hasResult() is true, then closes it.
     */
    private void finishEntranceActivity() {
        if (DeviceAddEntranceActivity.sInstance != null) {
            if (DeviceAddEntranceActivity.sInstance.hasResult()) {
                DeviceAddEntranceActivity.sInstance.setResult(1);
            }
            DeviceAddEntranceActivity.sInstance.finish();
        }
    }

    /**
     * On success only this screen closes; on failure the entrance closes too.
     */
    public void finishAdd(boolean isSuccess) {
        finish();
        if (!isSuccess)
            finishEntranceActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentStep = 0;
        startTime = 0L;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after a reset sets the time, so later resumes don't restart the
        // phase timer.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * This screen is closed here only when it is a DeviceAddEnterPasswordActivity. The
     * smart-config and entrance instances are closed, then the main screen opens at tab 0.
     */
    public void exitAddFlow() {
        if (this instanceof DeviceAddEnterPasswordActivity) {
            finish();
        }
        AddDeviceBySmartConfigActivity.INSTANCE.finish();
        if (null != DeviceAddEntranceActivity.sInstance) {
            DeviceAddEntranceActivity.sInstance.finish();
        }
        MainActivity.startMainTab(this, 0);
    }

    public void showExitDialog() {
        TipsDialog.newInstance(getString(R.string.onboarding_device_add_three_error_back_tip), "", false, false)
                .setButtonText(2, getString(R.string.onboarding_device_add_three_error_exit))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        // Button 2 is the exit choice; the registered ExitListener runs before the
                        // flow is torn down.
                        if (which == 2) {
                            if (exitListener != null) {
                                exitListener.onExit();
                            }
                            exitAddFlow();
                        }
                    }
                }).show(getFragmentManager(), TAG);
    }

    public void showHotlineDialog() {
        TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.device_add_service_hotline), "", false, false)
                .setButtonText(2, getString(R.string.device_add_call_service_hotline))
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            // Dials the hotline number (tel_hotline) with a "tel:" prefix.
                            callPhone("tel:" + getString(R.string.tel_hotline));
                        }
                    }
                });
        tipsDialog.show(getFragmentManager(), TAG);
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Commits tracking data with 0 when the entrance has a non-zero addType. The entrance itself
     * skips its own finish() here because finishEntranceActivity closes it.
     */
    public void backToEntrance() {
        if (DeviceAddEntranceActivity.sInstance != null && DeviceAddEntranceActivity.sInstance.addType != 0) {
            DeviceAddEntranceActivity.sInstance.commitTrackingData(0);
        }
        if (!(this instanceof DeviceAddEntranceActivity))
            finish();
        finishEntranceActivity();
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * Clears every title bar slot (images, texts) so each page can set only what it needs.
     */
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setSecondRightImage(0, this);
        titleBar.setRightImage(0, this);
        titleBar.setCenterText2("");
        titleBar.setCenterText("");
        titleBar.setLeftImage(0, this);
        titleBar.setRightText("");
        titleBar.setLeftImage(0, this);
    }

    /**
     * In this class only isSuccess is used; recordName, reason and isSkipZb are ignored unless a
     * subclass overrides it.
     */
    public void finishAddFlow(long recordName, int reason, boolean isSuccess, boolean isSkipZb) {
        finish();
        if (!isSuccess)
            finishEntranceActivity();
    }

    public void finishWithResult(long time, int addType, boolean result) {
        if (DeviceAddEntranceActivity.sInstance != null && DeviceAddEntranceActivity.sInstance.addType != 0) {
            DeviceAddEntranceActivity.sInstance.commitTrackingData(0);
        }
        // Forwards addType as the reason and true for isSkipZb.
        finishAddFlow(time, addType, result, true);
    }

    public int getAddType() {
        return addType;
    }

    public void showAddFailedDialog(final DeviceBeanFromOnvif deviceBean) {
        TipsDialog.newInstance(getString(R.string.device_add_failure), getString(R.string.device_add_smartconfig_add_error), false, false)
                .setButtonText(1, getString(R.string.device_add_smartconfig_enter_port))
                .setButtonText(2, getString(R.string.common_known))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        // Button 1 opens the port dialog; button 2 only dismisses.
                        if (which == 1) {
                            showOnvifPortDialog(deviceBean);
                        }
                    }
                })
                .show(getFragmentManager(), TAG);

    }

    public void onStepDone() {
    }

    public void onPortInput(int port) {
    }

    public void setCompleteListener(AddCompleteListener listener) {
        completeListener = listener;
    }

    /**
     * Records only when result is 0, using the time since startTime (start 1000 ms, now 4000 ms
     * gives 3000 ms), then clears startTime so the next resume starts a new phase.
     */
    protected void recordAddEvent(String phaseName, int errorCode, int result) {
        if (result == 0) {
            DataRecordUtils.trackEventPhase(addType, true, recordName, System.currentTimeMillis() - startTime, errorCode, phaseName, new HashMap<>());
            startTime = 0L;
        }
    }

    public interface AddCompleteListener {
        void onBackPressed();
    }

    public interface ExitListener {
        void onExit();
    }
}
