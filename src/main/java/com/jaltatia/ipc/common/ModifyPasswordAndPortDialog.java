/*
 * Shows a dialog with one input field that takes either a port number or a new password, plus
 * cancel and confirm buttons, and reports the chosen button to a ResultListener. newInstance
 * stores the title, hint, input type and cancel flags in the arguments Bundle, and setButtonText
 * and setListener can adjust the dialog before its view is built. onCreateView reads the Bundle,
 * configures the field for the input type and wires the validation, text-change and
 * keyboard-action callbacks; confirm stays disabled until the text first changes. Both buttons and
 * the keyboard action end in notifyResult, which hides the keyboard and then either passes control
 * to the listener or dismisses the dialog.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;
import base.common.util.AppUtils;
import base.common.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 修改密码和端口 alert
 */
public class ModifyPasswordAndPortDialog extends BaseDialog implements View.OnClickListener {
    public static final String LOG_TAG = TipsDialog.class.getSimpleName();

    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_CONFIRM = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonAction {
    }

    private static final String KEY_TITLE = "bundle_key_title";

    private static final String KEY_INPUT_HINT_TEXT = "bundle_key_input_hint_text";

    private static final String KEY_CONFIRM_TEXT = "bundle_key_confirm_text";
    private static final String KEY_CANCEL_TEXT = "bundle_key_cancle_text";

    private static final String KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String KEY_CANCELABLE_ON_TOUCH_OUTSIDE = "bundle_key_cancelable_on_touch_outside";

    private static final String KEY_INPUT_TYPE = "bundle_key_input_type";

    /**
     * Input mode. Any value other than TYPE_PORT gets the password setup.
     */
    public static final int TYPE_PORT = 0;
    public static final int TYPE_PASSWORD = 1;

    private ResultListener listener;

    private TextView cancelButton, confirmButton;

    /**
     * Most recent result from validatePort or validatePassword.
     */
    private TPEditTextValidator.SanityCheckResult lastResult;

    private TPCommonEditTextCombine inputCombine;

    /**
     * Keeps all configuration in the arguments Bundle, which onCreateView and the two cancel
     * getters read back. Button texts are not set here; a button stays hidden unless setButtonText
     * gives it a label.
     */
    public static ModifyPasswordAndPortDialog newInstance(String title, String hintText, int type, boolean cancelable,
                                                          boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_INPUT_HINT_TEXT, hintText);
        args.putInt(KEY_INPUT_TYPE, type);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);

        ModifyPasswordAndPortDialog dialog = new ModifyPasswordAndPortDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {

        View root = inflater.inflate(R.layout.dialog_modify_password_and_port, container, false);

        Bundle args = getArguments();
        // getInt returns 0 for a missing key, which equals TYPE_PORT.
        int type = args.getInt(KEY_INPUT_TYPE);

        TextView titleTv = (TextView) root.findViewById(R.id.dialog_modify_title_tv);
        setTextOrHide(titleTv, args.getString(KEY_TITLE, null));

        inputCombine = (TPCommonEditTextCombine) root.findViewById(R.id.dialog_modify_edit_text);
        inputCombine.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));

        if(type == TYPE_PORT){
            inputCombine.initAsPortInput(null, R.string.device_add_enter_port);
        }else {
            inputCombine.initAsPasswordInput(null, R.string.setting_input_new_password);
        }

        // A final copy of type, so the anonymous callbacks below can read it.
        final int inputType = type;

        // buttons
        cancelButton = (TextView) root.findViewById(R.id.dialog_select_cancel_tv);
        confirmButton = (TextView) root.findViewById(R.id.dialog_select_confirm_tv);
        bindButton(cancelButton, args.getString(KEY_CANCEL_TEXT, null));
        bindButton(confirmButton, args.getString(KEY_CONFIRM_TEXT, null));
        // Confirm starts disabled and grey. afterTextChanged enables it on the first edit, and
        // onEditorAction checks the same clickable flag.
        confirmButton.setClickable(false);
        confirmButton.setTextColor(getResources().getColor(R.color.black_28));

        // Port inputs get no trailing icon (0); password inputs get the show/hide password
        // drawable.
        inputCombine.setupEditText(true, args.getString(KEY_INPUT_HINT_TEXT, ""), (type == TYPE_PORT)? 0 : R.drawable.device_add_password_show_off);


        inputCombine.setSanityCheckListener(new TPCommonEditTextCombine.SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                String text = sanityCheckResult.errorMsg;
                // Shows only non-empty error messages; an empty errorMsg counts as a passed check.
                if (!text.equals("")) {
                    inputCombine.showError(text, R.color.white);
                }
            }
        }, 2);


        inputCombine.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Ignores both parameters; the validate helpers re-read the current text through
                // inputCombine.
                if(inputType == TYPE_PORT){
                    return validatePort(inputCombine);
                }else {
                    return validatePassword(inputCombine);
                }
            }
        });

        inputCombine.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setTextColor(getResources().getColor(R.color.theme_highlight_on_bright_bg));
                confirmButton.setClickable(true);

                // Text that is not numeric skips this check. A port above 65535 is replaced with
                // 65535 and the cursor moves to the end, so typing 70000 leaves 65535 in the
                // field.
                if(inputType == TYPE_PORT && AppUtils.isNumber(s.toString())){
                    int inputPort = Integer.valueOf(s.toString());

                    if(inputPort > 65535){
                        inputCombine.setText(String.valueOf(65535));
                        inputCombine.getClearEditText().setSelection(inputCombine.getText().length());
                    }
                }
            }
        });

        inputCombine.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The keyboard's action key confirms only once the button is enabled; otherwise it
                // just closes the keyboard.
                if(confirmButton.isClickable()){
                    notifyResult(BUTTON_CONFIRM, ModifyPasswordAndPortDialog.this, inputCombine);
                }else {
                    AppUtils.hideSoftInput(IpcApplication.instance, inputCombine);
                }
            }
        });

        // Opens the soft keyboard 300 ms after the view is created, through a Runnable posted to
        // the root view.
        root.postDelayed(new Runnable() {
            public void run() {
                AppUtils.showSoftInput((Context) getActivity());
            }
        }, 300);

        return root;
    }

    private void setTextOrHide(TextView tv, @Nullable String text){
        if(TextUtils.isEmpty(text)){
            tv.setVisibility(View.GONE);
            return;
        }

        tv.setText(text);
    }

    @Override
    protected boolean isDialogCancelable() {
        return getArguments().getBoolean(KEY_CANCELABLE, false);
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return getArguments().getBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, false);
    }

    public TPEditTextValidator.SanityCheckResult validatePort(TPCommonEditTextCombine rv) {
        TPEditTextValidator.SanityCheckResult result;
        // Runs the app-wide port check on the field's current text and caches the result in
        // lastResult.
        lastResult = IpcApplication.instance.getAppContext()
                .sanityCheckPort(rv.getClearEditText().getText().toString());
        result = lastResult;
        return result;
    }

    public TPEditTextValidator.SanityCheckResult validatePassword(TPCommonEditTextCombine rv) {
        TPEditTextValidator.SanityCheckResult result;
        // Runs the app-wide check on the field's current text with fixed extra arguments and
        // caches the result in lastResult.
        lastResult = IpcApplication.instance.getAppContext()
                .devSanityCheck(rv.getClearEditText().getText().toString(), "password", "null", "login");
        result = lastResult;

        return result;
    }

    private void bindButton(TextView button, @Nullable String text) {
        // An empty label hides the button, but the text and click listener are still set on it.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        }

        button.setText(text);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; only the two bound buttons are expected, and any other id is
        // logged.
        switch (v.getId()) {
            case R.id.dialog_select_cancel_tv:
                notifyResult(BUTTON_CANCEL, this, inputCombine);
                break;

            case R.id.dialog_select_confirm_tv:
                notifyResult(BUTTON_CONFIRM, this, inputCombine);
                break;

            default:
                Logger.log(LOG_TAG, "uncaught onclick event from View : " + v.getId());
                break;
        }
    }

    private void notifyResult(@ButtonAction int action, ModifyPasswordAndPortDialog dialog, TPCommonEditTextCombine inputCombine) {

        // Moves focus onto the confirm button, away from the input field, before the keyboard is
        // hidden.
        confirmButton.setFocusable(true);
        confirmButton.requestFocusFromTouch();

        AppUtils.hideSoftInput(IpcApplication.instance, inputCombine);

        // With a listener set, dismissing is left to the listener, which receives the dialog for
        // that; without one, either button simply closes the dialog.
        if (listener != null) {
            listener.onResult(action, dialog, inputCombine);
        } else {
            dismiss();
        }
    }

    public interface ResultListener {
        void onResult(int resultCode, ModifyPasswordAndPortDialog dialog, TPCommonEditTextCombine inputCombine);
    }

    /**
     * 自定义按钮文字
     *
     * @param button （确定，取消）
     * @param text   自定义文字
     */
    public ModifyPasswordAndPortDialog setButtonText(@ButtonAction int button, String text) {
        // Writes into the existing arguments, so it must be called on an instance from newInstance
        // and before onCreateView reads the Bundle; a button value other than the two constants
        // changes nothing.
        Bundle args = getArguments();

        switch (button) {
            case BUTTON_CANCEL:
                args.putString(KEY_CANCEL_TEXT, text);
                break;

            case BUTTON_CONFIRM:
                args.putString(KEY_CONFIRM_TEXT, text);
                break;

            default:
                return this;
        }

        setArguments(args);

        return this;
    }

    public ModifyPasswordAndPortDialog setListener(ResultListener listener) {
        // Replaces any earlier listener and returns this, so calls can be chained with
        // setButtonText.
        this.listener = listener;

        return this;
    }
}
