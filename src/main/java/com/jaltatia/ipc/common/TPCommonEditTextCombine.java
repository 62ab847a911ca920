/*
 * Builds the row from one layout, then sends every state the edit text reports through applyState
 * to the SanityCheckListener stored for that state in stateArray. Each setup method
 * (setupEditText, setLabel, setLeftHintIcons, setupDefaultStyle, setDialogStyle) overwrites the
 * listeners for the states it covers and leaves the others. Calling two of them therefore mixes
 * their looks; reset clears them all. showError and clearError change the same views directly,
 * outside the state flow, and use the left icons stored by setLeftHintIcons. Construction turns
 * typing results on through setShowRealTimeErrorMsg.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import com.jaltatia.tphome.R;

/**
 * An input row around a TPCommonEditText: optional label or icon on the left, a right icon that
 * shows or masks a password, an underline, a password strength row and a hint line below. The
 * edit text reports its validation states (STATE_*), and each state runs the SanityCheckListener
 * registered for it; the setup methods register the usual looks.
 */
public class TPCommonEditTextCombine extends LinearLayout {
    /**
     * errorCode values the password checks give as strength levels.
     */
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_STRONG = 5;
    /**
     * Codes the default intercept rule refuses; they leave the strength row as it is.
     */
    public static final int ERROR_MINUS_TWO = -2;
    public static final int ERROR_MINUS_FOUR = -4;

    /**
     * The states TPCommonEditText reports: left focus valid, got focus, left focus invalid, text
     * changed.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_PASSWORD = 3;

    /**
     * The highest TCP/UDP port number; initAsPortInput clamps to it.
     */
    public static final int MAX_PORT = 65535;

    private Context context;
    /**
     * Left icons kept for showError and clearError. While errorIconRes is 0, as it is until
     * setLeftHintIcons runs, neither of them touches the left icon.
     */
    private int errorIconRes;
    private int normalIconRes;
    private int focusedIconRes;
    /**
     * Tracks what the right icon currently shows; initAsPasswordInput sets it back to false along
     * with the mask.
     */
    private boolean passwordVisible = false;

    private TextView leftHintTv;
    private ImageView leftHintIv;
    private TPCommonEditText clearEditText;
    private ImageView rightHintIv;
    private View underLine;
    private RelativeLayout pwdHintLayout;
    private TextView pwdWeakTv;
    private TextView pwdMiddleTv;
    private TextView pwdStrongTv;
    private TextView underHintTv;
    /**
     * Holds one listener per STATE_* key; the setup methods fill it and applyState reads it.
     */
    private SparseArray<SanityCheckListener> stateArray;
    private EditorActionListener editorActionListener;

    public TPCommonEditTextCombine(Context context) {
        super(context);
        initView(context);
    }

    public TPCommonEditTextCombine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TPCommonEditText getClearEditText() {
        return clearEditText;
    }

    public ImageView getLeftHintIv() {
        return leftHintIv;
    }

    public TextView getLeftHintTv() {
        return leftHintTv;
    }

    public ImageView getRightHintIv() {
        return rightHintIv;
    }

    public String getText() {
        return clearEditText.getText().toString();
    }

    public TextView getUnderHintTv() {
        return underHintTv;
    }

    public View getUnderLine() {
        return underLine;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflated into this layout, so the findViewById calls below search its new children.
        LayoutInflater.from(context).inflate(R.layout.bases_view_common_edit_text, this, true);
        this.context = context;
        this.stateArray = new SparseArray<>();

        leftHintTv = (TextView) findViewById(R.id.common_edit_text_left_hint_tv);
        leftHintIv = (ImageView) findViewById(R.id.common_edit_text_left_hint_iv);
        clearEditText = (TPCommonEditText) findViewById(R.id.common_edit_text_commonedit);
        rightHintIv = (ImageView) findViewById(R.id.common_edit_text_right_hint_iv);
        underLine = findViewById(R.id.common_edit_text_underline);
        pwdHintLayout = (RelativeLayout) findViewById(R.id.common_edit_text_pwd_progress);
        pwdWeakTv = (TextView) findViewById(R.id.common_edit_text_pwd_weak);
        pwdMiddleTv = (TextView) findViewById(R.id.common_edit_text_pwd_middle);
        pwdStrongTv = (TextView) findViewById(R.id.common_edit_text_pwd_strong);
        underHintTv = (TextView) findViewById(R.id.common_edit_text_bottom_tv);

        // Asks the keyboard for a Done key, which the listener below handles.
        clearEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE, or Enter pressed on a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (editorActionListener != null) {
                        editorActionListener.onEditorAction(v, actionId, event);
                    }
                    // Counts the action as handled even when no listener is set, so the text view
                    // does not run its own Done handling.
                    return true;
                }
                // Enter's key-up and all other actions fall through, so one Enter press runs the
                // listener once, on key-down.
                return false;
            }
        });
        // The right icon shows or masks the text.
        rightHintIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state; HideReturnsTransformationMethod shows the text as
                // typed.
                passwordVisible = !passwordVisible;
                clearEditText.setTransformationMethod(passwordVisible
                        ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the transformation is swapped.
                clearEditText.setSelection(clearEditText.getText().length());
                rightHintIv.setImageResource(passwordVisible ? R.drawable.device_add_password_show_on
                        : R.drawable.device_add_password_show_off);
            }
        });
        clearEditText.setSingleLine();
        // Typing results are on by default; setDialogStyle turns them off.
        setShowRealTimeErrorMsg(true);
    }

    public void setText(String text) {
        clearEditText.setText(text);
    }

    public void setValidator(@NonNull TPEditTextValidator validator) {
        clearEditText.setValidator(validator);
    }

    public void setTextChanger(@NonNull TPCommonEditText.TextChangeListener l) {
        clearEditText.setTextChanger(l);
    }

    public void setFocusChanger(@NonNull TPCommonEditText.FocusChangeListener l) {
        clearEditText.setFocusChanger(l);
    }

    public void setInterceptRules(@NonNull TPCommonEditText.InterceptRule rule) {
        clearEditText.setInterceptRules(rule);
    }

    public void setInputType(int type) {
        clearEditText.setInputType(type);
    }

    public void setEditorActionListener(EditorActionListener l) {
        this.editorActionListener = l;
    }

    /**
     * true: the listener registered for STATE_PASSWORD also runs while typing; false: typing runs
     * no listener. The edit text sends typing results only while it holds a filter.
     */
    public void setShowRealTimeErrorMsg(boolean realTimeErrorMsg) {
        // A filter that never filters passes every typing result, and null switches typing results
        // off. The ValidationListener is given in both cases, so focus and error states still
        // reach applyState.
        clearEditText.setResultListeners(realTimeErrorMsg ? new TPCommonEditText.ResultFilter() {
            @Override
            public boolean shouldFilter(TPEditTextValidator.SanityCheckResult result) {
                return false;
            }
        } : null, new TPCommonEditText.ValidationListener() {
            @Override
            public void onValidationResult(int state, TPEditTextValidator.SanityCheckResult result) {
                applyState(state, result);
            }
        });
    }

    /**
     * Runs the listener registered for the state; none registered: nothing happens.
     */
    public boolean applyState(int state, TPEditTextValidator.SanityCheckResult result) {
        // Returns true only when a listener ran.
        SanityCheckListener listener = stateArray.get(state);
        if (listener == null) {
            return false;
        }
        listener.onSanityCheck(result);
        return true;
    }

    /**
     * Replaces the listener of that state; null removes it.
     */
    public void setSanityCheckListener(SanityCheckListener listener, int state) {
        // A later registration for the same state replaces the earlier one, which is how a second
        // setup call overrides a first.
        if (listener == null) {
            stateArray.remove(state);
        } else {
            stateArray.put(state, listener);
        }
    }

    /**
     * The hint, from the string when there is one, else from the resource (0: unchanged).
     */
    public void setHint(@Nullable String hint, @StringRes int hintResId) {
        // The string wins over the resource: setHint("x", id) shows "x", and setHint(null, 0)
        // leaves the hint as it was.
        if (hint != null) {
            clearEditText.setHint(hint);
        } else if (hintResId != 0) {
            clearEditText.setHint(hintResId);
        }
        // The hint colour is set on every call, even when neither argument changes the hint.
        clearEditText.setHintTextColor(ContextCompat.getColor(context, R.color.text_black_28));
    }

    /**
     * A port: digits only, and a number above MAX_PORT becomes MAX_PORT.
     */
    public void initAsPortInput(@Nullable String defaultText, @StringRes int hintResId) {
        // A null default keeps whatever text is already there.
        if (defaultText != null) {
            clearEditText.setText(defaultText);
        }
        setHint(null, hintResId);
        clearEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        clearEditText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String value) {
                // isNumeric is checked before parsing. For example, "70000" is above 65535, so the
                // text becomes "65535" with the cursor at its end.
                if (AppUtils.isNumeric(value) && Long.parseLong(value) > MAX_PORT) {
                    editText.setText(String.valueOf(MAX_PORT));
                    editText.setSelection(editText.getText().length());
                }
                // Null: this check never produces a result of its own, so the port input has no
                // error state from it.
                return null;
            }
        });
    }

    /**
     * A masked password.
     */
    public void initAsPasswordInput(@Nullable String defaultText, @StringRes int hintResId) {
        if (defaultText != null) {
            clearEditText.setText(defaultText);
        }
        setHint(null, hintResId);
        // Marks the field as a password for the keyboard; the transformation below does the
        // masking.
        clearEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Keeps the right icon's toggle in step, so its next tap shows the text.
        passwordVisible = false;
    }

    /**
     * Turns the real-time check off; the hint line shows text (empty for null) and turns to the
     * alert colours with the check's message when the input is left invalid.
     */
    public void setDialogStyle(final String text) {
        // With typing results off, only focus changes drive the looks registered below.
        setShowRealTimeErrorMsg(false);
        underHintTv.setVisibility(VISIBLE);
        underLine.setVisibility(VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        // White behind the hint line while the dialog look is active.
        underHintTv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Leaving the field valid puts the fixed text back in place of any error message.
                underHintTv.setText(text == null ? "" : text);
                underHintTv.setTextColor(ContextCompat.getColor(context, R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underHintTv.setText(text == null ? "" : text);
                // Moves the cursor to the end when the field gets focus.
                clearEditText.setSelection(clearEditText.getText().length());
                underHintTv.setTextColor(ContextCompat.getColor(context, R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // A null result leaves the hint line as it is; STATE_PASSWORD keeps whatever
                // listener an earlier setup left.
                if (result != null) {
                    underHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_alert));
                    underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.edittext_alert));
                    underHintTv.setText(result.errorMsg);
                }
            }
        }, STATE_ERROR);
    }

    /**
     * Strength levels show the strength row with their label; a code that is neither a level nor
     * a refused keystroke hides it. Codes from 0 up also hide the hint line.
     */
    public void setPasswordSecurityView(int securityLevel) {
        // For example, LEVEL_FOUR shows only the middle label and hides the hint line. -2 or -4
        // change nothing. 1 hides the strength row and the hint line. -3 hides the strength row
        // but leaves the hint line.
        if (securityLevel == LEVEL_STRONG) {
            setPwdStrengthVisibility(GONE, GONE, VISIBLE);
        } else if (securityLevel == LEVEL_FOUR) {
            setPwdStrengthVisibility(GONE, VISIBLE, GONE);
        } else if (securityLevel == LEVEL_THREE) {
            setPwdStrengthVisibility(VISIBLE, GONE, GONE);
        } else if (securityLevel != ERROR_MINUS_FOUR && securityLevel != ERROR_MINUS_TWO) {
            pwdHintLayout.setVisibility(GONE);
        }
        if (securityLevel >= 0) {
            underHintTv.setVisibility(GONE);
        }
    }

    private void setPwdStrengthVisibility(int weak, int middle, int strong) {
        // The row is made visible before its labels are set, so any level brings it back after it
        // was hidden.
        pwdHintLayout.setVisibility(VISIBLE);
        pwdWeakTv.setVisibility(weak);
        pwdMiddleTv.setVisibility(middle);
        pwdStrongTv.setVisibility(strong);
    }

    /** An invalid input left shows its check's message in the alert look (showError). */
    private void addShowErrorState() {
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                if (result != null) {
                    // Errors show on a white background; a null result changes nothing.
                    showError(result.errorMsg, R.color.white);
                }
            }
        }, STATE_ERROR);
    }

    private void addPasswordSecurityState() {
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Reads result.errorCode without a null check, so it relies on the edit text
                // passing a result with STATE_PASSWORD.
                setPasswordSecurityView(result.errorCode);
            }
        }, STATE_PASSWORD);
    }

    /**
     * Underline, hint line (hintText; null hides it) and right icon (0: none), with the normal,
     * focus, error and strength looks.
     */
    public void setupEditText(boolean underline, final String hintText, @DrawableRes int rightIcon) {
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        // GONE when off, so the row takes no space for it; setLabel uses INVISIBLE instead.
        underLine.setVisibility(underline ? VISIBLE : GONE);
        // A null hintText leaves the hint line as it was until the first state arrives.
        if (hintText != null) {
            underHintTv.setVisibility(VISIBLE);
            underHintTv.setText(hintText);
        }
        setRightIcon(rightIcon);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // The normal and focus looks differ only in colours; both put hintText back after
                // an error, or hide the line when there is none.
                underHintTv.setVisibility(hintText == null ? GONE : VISIBLE);
                underHintTv.setText(hintText);
                underHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_under_hint_tv_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underHintTv.setVisibility(hintText == null ? GONE : VISIBLE);
                underHintTv.setText(hintText);
                underHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_under_hint_tv_focus));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Shown even without a hintText; a null result leaves the line empty.
                underHintTv.setVisibility(VISIBLE);
                underHintTv.setText(result == null ? "" : result.errorMsg);
                underHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_under_hint_tv_alert));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
            }
        }, STATE_ERROR);
        // Typing results then drive the strength row through setPasswordSecurityView.
        addPasswordSecurityState();
    }

    /**
     * A label on the left, the underline shown or not and a right icon (0: none); the label turns
     * to the focus colour with the focus.
     */
    public void setLabel(String label, boolean underLineVisible, @DrawableRes int rightIcon) {
        // INVISIBLE keeps the underline's space, so the row's height does not change with it.
        underLine.setVisibility(underLineVisible ? VISIBLE : INVISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        leftHintTv.setText(label);
        leftHintTv.setVisibility(VISIBLE);
        leftHintTv.setTextColor(ContextCompat.getColor(context, R.color.black));
        // A fixed 96 dp width, converted to pixels for the screen's density.
        leftHintTv.getLayoutParams().width = AppUtils.dpToPx(96, context);
        setRightIcon(rightIcon);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // The hint line is hidden in both states, so a message from showError goes away at
                // the next normal or focus state.
                underHintTv.setVisibility(GONE);
                leftHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_title_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underHintTv.setVisibility(GONE);
                leftHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_title_focus));
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        // Errors use showError; typing drives the strength row.
        addShowErrorState();
        addPasswordSecurityState();
    }

    /**
     * The left icon follows the state: normalIcon, focusedIcon, errorIcon (shown by showError).
     */
    public void setLeftHintIcons(@DrawableRes final int normalIcon, @DrawableRes final int focusedIcon,
                                 @DrawableRes int errorIcon, @DrawableRes int rightIcon) {
        underLine.setVisibility(VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        // Stored so showError and clearError can swap the left icon; this is the only method that
        // sets these fields.
        errorIconRes = errorIcon;
        normalIconRes = normalIcon;
        focusedIconRes = focusedIcon;
        leftHintIv.setImageResource(normalIcon);
        leftHintIv.setVisibility(VISIBLE);
        setRightIcon(rightIcon);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underHintTv.setVisibility(GONE);
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
                leftHintIv.setImageResource(normalIcon);
            }
        }, STATE_NORMAL);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underHintTv.setVisibility(GONE);
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
                leftHintIv.setImageResource(focusedIcon);
            }
        }, STATE_FOCUS);
        addShowErrorState();
        addPasswordSecurityState();
    }

    /**
     * Just the underline, in the normal or the focus colour.
     */
    public void setupDefaultStyle() {
        // Registers no STATE_ERROR listener, so one left by an earlier setup still runs.
        underLine.setVisibility(VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                // Moves the cursor to the end when the field gets focus.
                clearEditText.setSelection(clearEditText.getText().length());
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
                underHintTv.setVisibility(GONE);
            }
        }, STATE_FOCUS);
        setSanityCheckListener(new SanityCheckListener() {
            @Override
            public void onSanityCheck(TPEditTextValidator.SanityCheckResult result) {
                underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        addPasswordSecurityState();
    }

    private void setRightIcon(@DrawableRes int rightIcon) {
        // 0 leaves the right icon as it was; this never hides an icon that is already shown.
        if (rightIcon != 0) {
            rightHintIv.setVisibility(VISIBLE);
            rightHintIv.setImageResource(rightIcon);
        }
    }

    /**
     * The message in the hint line, on backgroundColor (a colour resource), with the label,
     * underline and left icon in the alert look.
     */
    public void showError(String errorStr, int backgroundColor) {
        // The error replaces the strength row.
        pwdHintLayout.setVisibility(GONE);
        underHintTv.setVisibility(VISIBLE);
        // backgroundColor is a colour resource id and is resolved here.
        underHintTv.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        underHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_under_hint_tv_alert));
        underHintTv.setText(errorStr);
        leftHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_title_alert));
        underLine.setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
        // Changes the left icon only after setLeftHintIcons has given an error icon.
        if (errorIconRes != 0) {
            leftHintIv.setImageResource(errorIconRes);
        }
    }

    /**
     * Takes back what showError showed.
     */
    public void clearError() {
        underHintTv.setVisibility(GONE);
        leftHintTv.setTextColor(ContextCompat.getColor(context, R.color.edittext_title_normal));
        // Picks the underline colour from the current focus, so clearing an error while typing
        // keeps the focus look.
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                clearEditText.hasFocus() ? R.color.underline_edittext_underline_focus : R.color.underline_edittext_underline_normal));
        if (errorIconRes != 0) {
            // Puts back the focused or normal left icon stored by setLeftHintIcons.
            leftHintIv.setImageResource(clearEditText.hasFocus() ? focusedIconRes : normalIconRes);
        }
    }

    /**
     * Empty text, no error and no state looks, before the row is set up again.
     */
    public void reset() {
        // Listeners go first, so any state the edit text reports while the text is emptied runs
        // none of them. The typing setting from setShowRealTimeErrorMsg is kept.
        stateArray.clear();
        clearEditText.setText("");
        pwdHintLayout.setVisibility(GONE);
        clearError();
    }

    /**
     * Called for the Done action and for Enter on key-down.
     */
    public interface EditorActionListener {
        void onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Called with the result for the state it is stored under; the STATE_ERROR listeners here
     * accept a null result.
     */
    public interface SanityCheckListener {
        void onSanityCheck(TPEditTextValidator.SanityCheckResult result);
    }
}
