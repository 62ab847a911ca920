/*
 * Lets the user name a newly added device. The edit text is pre-filled with device_name and
 * checked by the app context's sanity check, and confirm sends a cloud rename request for
 * device_uuid. The returned request id is kept and matched against incoming app events. Success
 * closes this screen with a toast; a deleted-device error shows a dialog that closes the whole add
 * flow; any other status shows a failure toast. initAppContext registers the event listener and
 * onDestroy removes it.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.Logger;
import base.common.util.AppUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.ui.home.BaseRenameActivity;
import com.jaltatia.tphome.R;

public class DeviceAddRenameActivity extends BaseRenameActivity {

    private static final String TAG = DeviceAddRenameActivity.class.getSimpleName();
    private String deviceUuid;
    private String deviceName;
    /**
     * Id of the pending rename; events that carry any other id are ignored.
     */
    private int requestId;
    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            handleAppEvent(event);
        }
    };

    /**
     * Closes this screen, then the success screen and the entrance when their static instances are
     * alive; the entrance first gets result 1 if it holds a result, so its own caller sees it.
     */
    private void finishAll() {
        finish();
        if (DeviceAddSuccessActivity.instance != null) {
            DeviceAddSuccessActivity.instance.finish();
        }
        DeviceAddEntranceActivity instance = DeviceAddEntranceActivity.sInstance;
        if (instance != null) {
            if (instance.hasResult()) {
                DeviceAddEntranceActivity.sInstance.setResult(1);
            }
            DeviceAddEntranceActivity.sInstance.finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;
            case R.id.title_bar_right_tv:
                // Focus and keyboard are cleared before validation so the final text is checked.
                editText.getClearEditText().clearFocus();
                AppUtils.hideSoftInput(this, v);
                // Nothing is sent when isInputValid returns false.
                if (!isInputValid()) {
                    return;
                }
                requestId = appContext.cloudReqSetDeviceName(deviceUuid, editText.getText());
                // An id of zero or less means nothing was sent; the method returns without a
                // loading indicator and the screen stays usable.
                if (requestId <= 0) {
                    return;
                }
                showLoading(getString(R.string.common_saving));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void initAppContext() {
        super.initAppContext();
        appContext.registerEventListener(eventHandler);

        deviceUuid = getIntent().getStringExtra("device_uuid");
        // deviceName can be null; initViews guards the cursor position against that.
        deviceName = getIntent().getStringExtra("device_name");
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleBar.setLeftImage(0, null).
                setLeftText(getResources().getString(R.string.common_cancel), this).
                setRightText(getResources().getString(R.string.common_confirm), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_linkage_title_color));
        titleView.setText(getResources().getString(R.string.device_add_device_name));
        editText.setupEditText(true, getString(R.string.setting_modify_name_length_hint_text), 0);
        editText.getClearEditText().requestFocus();
        editText.getUnderHintTv().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        editText.getClearEditText().setHint(getResources().getString(R.string.device_add_please_put_in_device_name));
        editText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // The result is kept in checkResult as well as returned.
                checkResult = appContext.sanityCheckSHManager(text, "devName", null, "updateDeviceName");
                return checkResult;
            }
        });
        editText.setText(deviceName);
        // Puts the cursor after the pre-filled name: "Lab" gives 3, null gives 0.
        editText.getClearEditText().setSelection(deviceName != null ? deviceName.length() : 0);
        // Confirm starts enabled only when the pre-filled text is not empty.
        titleBar.getRightText().setEnabled(!TextUtils.isEmpty(editText.getText()));
    }

    public static void launch(Context context, String uuid, String name) {
        Intent intent = new Intent(context, DeviceAddRenameActivity.class);
        intent.putExtra("device_uuid", uuid);
        intent.putExtra("device_name", name);
        context.startActivity(intent);
    }

    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        if (event.id == requestId) {
            dismissLoading();
            // param0 0 is success; -10 with lparam -20506 or -20507 opens the dialog; -10 with any
            // other lparam falls through to the default failure toast.
            switch (event.param0) {
                case 0:
                    // The screen is finished before the toast, so the toast shows over the
                    // previous screen.
                    finish();
                    showToast(getString(R.string.common_modify_sucess));
                    break;
                case -10:
                    // the device was removed from the account meanwhile
                    if(event.lparam == -20506L ||
                            event.lparam == -20507L){
                        TipsDialog.newInstance(getResources().getString(R.string.device_add_error_device_deleted), null, true, false)
                                .setButtonText(2, getString(R.string.common_known))
                                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int buttonType, TipsDialog dialog) {
                                        // Only button type 2, the one labelled by setButtonText,
                                        // dismisses the dialog and ends the whole flow.
                                        if(buttonType == 2) {
                                            dialog.dismiss();
                                            finishAll();
                                        }
                                    }
                                })
                                .show(getFragmentManager(), TipsDialog.TAG);
                        break;
                    }
                default:
                    showToast(getString(R.string.common_modify_failed));
                    Logger.e(TAG, "Invalid status: " + event.lparam);
                    break;
            }
        }
    }
}
