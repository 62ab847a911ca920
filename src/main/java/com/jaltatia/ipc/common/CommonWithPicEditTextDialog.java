/*
 * Dialog fragment with an optional title, picture and help text, an input field and cancel/confirm
 * buttons, all set from the argument bundle built by the newInstance overloads. onCreateView reads
 * the bundle, then configureEditText sets the hint, starting text, validator and listeners
 * according to the dialog type. The validator stores its last result in sanityResult. onConfirm
 * passes the dialog to the ConfirmListener only when that result is absent or non-negative, and
 * otherwise shows its message under the field. A listener must be attached with setListener before
 * confirm can be pressed.
 */
package com.jaltatia.ipc.common;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.tphome.R;

import base.common.util.AppUtils;
import base.common.util.Logger;

/**
 * Common dialog with edittext and [cancel confirm] Buttons, can be specify if cancellable or not
 */
public class CommonWithPicEditTextDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = CommonWithPicEditTextDialog.class.getSimpleName();
    /**
     * The type picks the hint, the starting text, which sanity check the validator runs and how
     * the confirm button is enabled; TYPE_DEFAULT runs no check.
     */
    public static final int TYPE_DEFAULT = 0;// 默认
    public static final int TYPE_PORT = 1;// 端口
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_PRESET_NAME = 3;
    public static final int TYPE_CLOUD_PASSWORD = 4;

    /**
     * Bundle keys shared with subclasses: written by newInstance, read by onCreateView,
     * configureEditText and the two cancel flags.
     */
    protected static final String KEY_TITLE = "bundle_key_title";
    protected static final String KEY_IMAGE = "bundle_key_image";
    protected static final String KEY_CANCELABLE = "bundle_key_cancelable";
    protected static final String KEY_CANCELABLE_ON_TOUCH_OUTSIDE = "bundle_key_cancelable_on_touch_outside";
    protected static final String KEY_DIALOG_TYPE = "bundle_key_dailog_type";
    protected static final String KEY_EDIT_TEXT_CONTENT = "bundle_key_edit_text_content";
    protected static final String KEY_HELP_TEXT = "bundle_key_help_text";
    protected static final String KEY_CONFIRM_TEXT = "bundle_key_confirm_text";
    protected static final String KEY_CANCEL_TEXT = "bundle_key_cancel_text";
    /**
     * Used only by onConfirm and never null-checked, so setListener must run before the user can
     * confirm.
     */
    private ConfirmListener listener;
    protected TPCommonEditTextCombine editTextCombine;
    protected ImageView picView;
    private TextView titleView;
    private TextView helpView;
    private TextView cancelButton;
    private TextView confirmButton;

    private int dialogType;

    /**
     * Last validator result, null until a check runs; onCreateView resets it so a recreated view
     * does not reuse an old verdict.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener; any other id is just logged.
        switch (v.getId()) {
            case R.id.dialog_with_elements_cancel_btn:
                dismiss();
                break;
            case R.id.dialog_with_elements_confirm_btn:
                onConfirm();
                break;
            default:
                Logger.w(TAG, "uncaught onclick event from View : " + v.getId());
        }
    }

    private void onConfirm() {
        // Moving focus onto the confirm button takes it from the field, which lets the field's
        // focus-loss listener run; for TYPE_PORT that refills an empty field with the default
        // port.
        confirmButton.setFocusable(true);
        confirmButton.requestFocusFromTouch();
        AppUtils.hideKeyboard(IpcApplication.instance, editTextCombine);
        // A negative errorCode is a failed check. Zero or positive passes, and so does null, which
        // is what TYPE_DEFAULT and a never-checked field give.
        if (sanityResult == null || sanityResult.errorCode >= 0) {
            listener.onDialogConfirmed(this);
        } else {
            editTextCombine.showError(sanityResult.errorMsg, R.color.white);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the keyboard that onCreateView opens after its delay.
        AppUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }

    @Override
    protected boolean isDialogCancelable() {
        // getArguments() is non-null only because each newInstance overload sets a bundle; both
        // flags default to false.
        return getArguments().getBoolean(KEY_CANCELABLE, false);
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return getArguments().getBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, false);
    }

    public TPCommonEditTextCombine getEditTextCombine() {
        return editTextCombine;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.dialog_with_title_pic_edittext, container, false);
        Bundle bundle = getArguments();
        titleView = root.findViewById(R.id.dialog_with_elements_title_tv);
        helpView = root.findViewById(R.id.dialog_with_elements_help_tv);
        editTextCombine = root.findViewById(R.id.dialog_with_elements_edittext_iv);
        picView = root.findViewById(R.id.dialog_with_elements_pic_iv);
        cancelButton = root.findViewById(R.id.dialog_with_elements_cancel_btn);
        confirmButton = root.findViewById(R.id.dialog_with_elements_confirm_btn);

        // Read before configureEditText, which branches on it.
        dialogType = bundle.getInt(KEY_DIALOG_TYPE, TYPE_DEFAULT);

        if (bundle.getString(KEY_TITLE) == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(bundle.getString(KEY_TITLE));
        }

        // Null keeps the layout's own button texts; only the last newInstance overload supplies
        // them.
        if (bundle.getString(KEY_CONFIRM_TEXT) != null)
            confirmButton.setText(bundle.getString(KEY_CONFIRM_TEXT));

        if (bundle.getString(KEY_CANCEL_TEXT) != null) {
            cancelButton.setText(bundle.getString(KEY_CANCEL_TEXT));
        }

        String helpStr = bundle.getString(KEY_HELP_TEXT);
        if (!TextUtils.isEmpty(helpStr) && helpView != null) {
            helpView.setVisibility(View.VISIBLE);
            helpView.setText(helpStr);
        }
        sanityResult = null;
        configureEditText();
        updatePicVisibility(bundle.getInt(KEY_IMAGE, 0));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Opens the keyboard 200 ms after the view is built, through a Handler on the creating
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getActivity());
            }
        }, 200);
        return root;
    }

    public void configureEditText() {
        // Defaults to an empty string and is used only by TYPE_PRESET_NAME, as its hint.
        String content = getArguments().getString(KEY_EDIT_TEXT_CONTENT, "");
        editTextCombine.reset();
        if (dialogType == TYPE_PASSWORD) {
            // Password and preset types start with confirm enabled only if the field still has
            // text after reset; later edits re-evaluate it in the text listener.
            confirmButton.setEnabled(!(editTextCombine.getText().length() == 0));
            editTextCombine.setHint(null, R.string.onboarding_device_add_enter_password_hint);
        } else if (dialogType == TYPE_CLOUD_PASSWORD) {
            confirmButton.setEnabled(!(editTextCombine.getText().length() == 0));
            editTextCombine.setHint(null, R.string.video_auth_dialog_title);
        } else if (dialogType == TYPE_PORT) {
            // The port field starts filled with the default port string and gets it back whenever
            // focus leaves it empty; nothing here disables confirm for this type.
            editTextCombine.initAsPortInput(null, R.string.device_add_enter_port);
            editTextCombine.getClearEditText().setText(getString(R.string.device_add_detail_input_port_edt));
            editTextCombine.setFocusChanger(new TPCommonEditText.FocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && editTextCombine.getText().isEmpty()) {
                        editTextCombine.setText(getString(R.string.device_add_detail_input_port_edt));
                    }
                }
            });
        } else if (dialogType == TYPE_PRESET_NAME){
            confirmButton.setEnabled(!(editTextCombine.getText().length() == 0));
            editTextCombine.setHint(content, 0);
        } else {
            editTextCombine.setHint(null, 0);
        }
        editTextCombine.setDialogStyle(null);
        editTextCombine.getClearEditText().setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                IPCAppContext appContext = IpcApplication.instance.getAppContext();
                if (dialogType == TYPE_PORT) {
                    // An empty port is checked as the default string, matching what the focus
                    // listener puts back.
                    sanityResult = appContext.sanityCheckPort(text.equals("") ? getString(R.string.device_add_detail_input_port_edt) : text);
                } else if (dialogType == TYPE_PASSWORD) {
                    sanityResult = appContext.devSanityCheck(text, "key", "default_ap", "wlan");
                } else if (dialogType == TYPE_CLOUD_PASSWORD) {
                    sanityResult = appContext.cloudSanityCheck(text, "cloudPassword", null, "resetCloudPassword");
                } else if (dialogType == TYPE_PRESET_NAME) {
                    sanityResult = appContext.devSanityCheck(text, "name", "set_preset", "preset");
                }
                // For TYPE_DEFAULT no branch runs and the previous result, null after
                // onCreateView, is returned unchanged.
                return sanityResult;
            }
        });

        editTextCombine.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (dialogType == TYPE_PORT) {
                    // Values above 0xffff (65535, the highest port number) are clamped to 65535
                    // and the cursor put at the end; 70000 becomes 65535, and so does a number
                    // too long for an int.
                    if (AppUtils.isNumeric(s.toString()) && Double.valueOf(s.toString()) > 0xffff) {
                        editTextCombine.setText(String.valueOf(0xffff));
                        editTextCombine.getClearEditText().setSelection(editTextCombine.getText().length());
                    }
                } else {
                    // Other types, TYPE_DEFAULT included, enable confirm only for non-empty text.
                    confirmButton.setEnabled(!(s.length() == 0));
                }
            }
        });

        editTextCombine.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action confirms only when the button is enabled, through the same
                // validation as a tap; otherwise it just closes the keyboard.
                if (confirmButton.isEnabled()) {
                    onConfirm();
                } else {
                    AppUtils.hideKeyboard(IpcApplication.instance, editTextCombine);
                }
            }
        });
        // 编辑框下方提示文字高度自适应
        TextView txtUnderHint = editTextCombine.getUnderHintTv();
        // The cast requires the hint's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtUnderHint.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Never sets VISIBLE, so a non-zero id relies on the layout's own visibility.
     */
    protected void updatePicVisibility(int id) {
        // Id 0 hides the picture; any other id is shown as the picture.
        if (id == 0) {
            picView.setVisibility(View.GONE);
        } else {
            picView.setImageResource(id);
        }
    }

    /**
     * Sizes are raw pixels, not dp; requestLayout applies them.
     */
    protected void setPicSize(int widthInPixels, int heightInPixels) {
        ViewGroup.LayoutParams params = picView.getLayoutParams();
        params.width = widthInPixels;
        params.height = heightInPixels;
        picView.requestLayout();
    }

    /**
     * Each overload writes only its own keys. Missing ones fall back in onCreateView: no
     * title hides it, the type becomes TYPE_DEFAULT, and the image id 0 hides the picture.
     */
    public static CommonWithPicEditTextDialog newInstance(boolean cancelable, boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, boolean cancelable, boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, boolean cancelable, boolean cancelableOnTouchOutside, int type) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        args.putInt(KEY_DIALOG_TYPE, type);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, boolean cancelable, boolean cancelableOnTouchOutside, int type, String content) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        args.putInt(KEY_DIALOG_TYPE, type);
        args.putString(KEY_EDIT_TEXT_CONTENT, content);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, boolean cancelable, boolean cancelableOnTouchOutside, int type, String content, String helpText) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        args.putInt(KEY_DIALOG_TYPE, type);
        args.putString(KEY_EDIT_TEXT_CONTENT, content);
        args.putString(KEY_HELP_TEXT, helpText);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picture-only variant: with no title the title row is hidden, and the type is TYPE_DEFAULT.
     */
    public static CommonWithPicEditTextDialog newInstance(@DrawableRes int id, boolean cancelable, boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, id);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, @DrawableRes int id, boolean cancelable, boolean cancelableOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_IMAGE, id);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only overload that sets button texts; it sets no image, so the picture is hidden.
     */
    public static CommonWithPicEditTextDialog newInstance(@Nullable String title, String confirmTxt, String cancelTxt, boolean cancelable, boolean cancelableOnTouchOutside, int type) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        args.putInt(KEY_DIALOG_TYPE, type);
        args.putString(KEY_CONFIRM_TEXT, confirmTxt);
        args.putString(KEY_CANCEL_TEXT, cancelTxt);
        CommonWithPicEditTextDialog fragment = new CommonWithPicEditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public CommonWithPicEditTextDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the dialog itself, so the handler can read the input through getEditTextCombine and
     * dismiss it.
     */
    public interface ConfirmListener {
        void onDialogConfirmed(CommonWithPicEditTextDialog dialog);
    }
}
