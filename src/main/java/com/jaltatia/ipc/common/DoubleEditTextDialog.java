/*
 * Shows a dialog with a title, two input fields and cancel and confirm buttons; the fields are
 * hinted as a network name and a Wi-Fi password. Each field's validator runs devSanityCheck on the
 * field's content and stores the result, and isInputValid later combines the two results. The
 * confirm button and the keyboard action on either field both go through submit. submit hides the
 * soft keyboard and passes the dialog to the OnConfirmListener, which reads getFirstText,
 * getSecondText and isInputValid; closing the dialog is left to that listener. Create the dialog
 * through newInstance so the arguments bundle exists, and set the listener before the user can
 * submit.
 */
package com.jaltatia.ipc.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;
import base.common.util.AppUtils;
import base.common.util.Logger;

public class DoubleEditTextDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Argument key for the title; newInstance writes it and onCreateView reads it.
     */
    protected static final String KEY_TITLE = "bundle_key_title";
    protected static final String KEY_IMAGE = "bundle_key_image";
    protected static final String KEY_CANCELABLE = "bundle_key_cancelable";
    protected static final String KEY_CANCELABLE_ON_TOUCH_OUTSIDE = "bundle_key_cancelable_on_touch_outside";
    protected static final String KEY_DIALOG_TYPE = "bundle_key_dailog_type";

    public static final String TAG = DoubleEditTextDialog.class.getSimpleName();

    // widgets
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TPCommonEditTextCombine firstEditText;
    private TPCommonEditTextCombine secondEditText;
    /**
     * Latest result of the first field's validator; null until that validator has run.
     */
    private TPEditTextValidator.SanityCheckResult firstCheckResult;
    /**
     * Latest result of the second field's validator; null until it runs, and null whenever the
     * field is empty.
     */
    private TPEditTextValidator.SanityCheckResult secondCheckResult;

    private OnConfirmListener onConfirmListener;

    private void setupFirstEditText() {
        firstEditText.setHint(null, R.string.device_add_wifi_security_choose_ssid);
        // The keyboard action submits the same way the confirm button does.
        firstEditText.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
            }
        });

        firstEditText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                // Cleared first, so if devSanityCheck throws, no earlier result is left behind.
                firstCheckResult = null;
                firstCheckResult = IpcApplication.instance.getAppContext().devSanityCheck(content, "ssid"
                        , "connect", "onboarding");
                return firstCheckResult;
            }
        });
        firstEditText.setDialogStyle(null);
    }

    private void setupSecondEditText() {
        secondEditText.setHint(null, R.string.cpe_set_wifi_password);
        secondEditText.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
            }
        });
        secondEditText.getRightHintIv().setImageResource(R.drawable.device_add_password_show_on);
        secondEditText.getRightHintIv().setVisibility(View.VISIBLE);
        secondEditText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                secondCheckResult = null;
                // An empty password is not checked and stays null, which isInputValid accepts.
                if (!content.equals("")) {
                    secondCheckResult = IpcApplication.instance.getAppContext().devSanityCheck(content, "key"
                            , "default_ap", "wlan");
                }
                return secondCheckResult;
            }
        });
        secondEditText.setDialogStyle(null);
    }

    private void submit() {
        // onConfirmListener is called without a null check, so it must be set before this runs.
        AppUtils.hideSoftInput(confirmButton, getActivity());
        onConfirmListener.onConfirm(DoubleEditTextDialog.this);
    }

    public String getFirstText() {
        return firstEditText.getText();
    }

    public String getSecondText() {
        return secondEditText.getText();
    }

    /**
     * Valid only when the first field has been checked with errorCode >= 0 and the
     * second was either skipped (null) or returned errorCode >= 0. firstCheckResult stays null
     * until the first validator has run, so a dialog with an untouched first field is invalid.
     */
    public boolean isInputValid() {
        return (firstCheckResult != null && (firstCheckResult.errorCode >= 0))
                && ((secondCheckResult == null || (secondCheckResult.errorCode >= 0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_btn:
                dismiss();
                break;
            case R.id.dialog_confirm_btn:
                submit();
                break;
            default:
                // Clicks from any other view are only logged.
                Logger.log(TAG, "uncaught onclick event from View : " + v.getId());
                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_with_double_edittext, container, false);
        titleView = (TextView) contentView.findViewById(R.id.dialog_with_double_edt_title_tv);
        cancelButton = (TextView) contentView.findViewById(R.id.dialog_cancel_btn);
        confirmButton = (TextView) contentView.findViewById(R.id.dialog_confirm_btn);

        firstEditText = (TPCommonEditTextCombine) contentView.findViewById(R.id.dialog_first_edt);
        secondEditText = (TPCommonEditTextCombine) contentView.findViewById(R.id.dialog_second_edt);

        // Expects arguments to be set, as newInstance does; a null title hides the title view.
        Bundle bundle = getArguments();
        if (bundle.getString(KEY_TITLE) == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(bundle.getString(KEY_TITLE));
        }

        // Both setup methods configure the fields, so they run only after the fields have been
        // found.
        setupFirstEditText();
        setupSecondEditText();

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return contentView;
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public DoubleEditTextDialog setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    /**
     * The title travels in the arguments bundle, which onCreateView reads back.
     */
    public static DoubleEditTextDialog newInstance(@Nullable String title) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        DoubleEditTextDialog dialog = new DoubleEditTextDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface OnConfirmListener {
        void onConfirm(DoubleEditTextDialog dialog);
    }
}
