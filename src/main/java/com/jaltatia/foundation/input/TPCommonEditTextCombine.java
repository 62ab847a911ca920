/*
 * Wraps a TPCommonEditText in a LinearLayout together with a left label or icon, a right icon, an
 * underline, a password-strength bar and a hint line beneath. Callers pick a look through methods
 * such as setHintStates, setLabelFull, setLeftIconStates or setDialogStyle, which register
 * StateListener callbacks under integer indexes in a SparseArray. The StateCallback handed to the
 * edit text passes each reported type to applyState, which runs the listener stored at that index.
 * A later registration under the same index replaces the earlier one, so the last configuration
 * call wins. Validators, intercept rules and listeners are passed straight through to the inner
 * edit text.
 */
package com.jaltatia.foundation.input;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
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
import base.common.util.Logger;
import com.jaltatia.foundation.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class TPCommonEditTextCombine extends LinearLayout {
    /**
     * Security levels compared against SanityCheckResult.errorCode by setPasswordSecurityView and
     * SecurityLevelChecker; only 3, 4 and 5 change the strength bar.
     */
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_STRONG = 5;
    public static final int LEVEL_WEAK = 1;
    /**
     * Error codes that setPasswordSecurityView and the default intercept rule test for; only -2
     * and -4 are checked anywhere in this class.
     */
    public static final int ERROR_MINUS_TWO = -2;
    public static final int ERROR_MINUS_THREE = -3;
    public static final int ERROR_MINUS_FOUR = -4;
    public static final int ERROR_MINUS_FIVE = -5;
    public static final int ERROR_MINUS_SIX = -6;
    public static final int ERROR_MINUS_SEVEN = -7;
    /**
     * Indexes into stateArray; applyState looks a listener up by one of these, so they must match
     * the type values the edit text reports.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_PASSWORD = 3;
    /**
     * Cursor offset set by the port validator after it replaces a too-large value.
     */
    public static final int MAX_PORT_FLAG = 5;
    public static final int MAX_PORT = 65535;
    private static final String TAG = TPCommonEditTextCombine.class.getSimpleName();
    private Context context;
    /**
     * Icon shown on the left by showError; 0 means no error icon, and only setLeftIconStates sets
     * a non-zero value.
     */
    private int errorIconRes;
    /**
     * Tracks the show/hide toggle on the right icon so each click flips between the password and
     * plain transformation.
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
     * Maps a state index to the listener registered for it; filled by addState and read by
     * applyState.
     */
    private SparseArray<StateListener> stateArray;

    /**
     * Subclasses may return another layout, but initView looks up every view by the ids below, so
     * that layout must define all of them.
     */
    protected int getInflateID() {
        return R.layout.view_common_edit_text;
    }

    /**
     * Last listener that applyState ran; left unchanged when a lookup fails.
     */
    private StateListener currentState;

    public TPCommonEditText getClearEditText() {
        return clearEditText;
    }

    public ImageView getLeftHintIv() {
        return leftHintIv;
    }

    public TextView getLeftHintTv() {
        return leftHintTv;
    }

    public RelativeLayout getPwdHintLayout() {
        return pwdHintLayout;
    }

    public ImageView getRightHintIv() {
        return rightHintIv;
    }

    /**
     * Converts the editable content to a plain String at call time, so the caller gets a snapshot
     * of the current text.
     */
    public String getText() {
        return clearEditText.getText().toString();
    }

    public TextView getUnderHintTv() {
        return underHintTv;
    }

    public View getUnderLine() {
        return underLine;
    }

    /**
     * Both constructors go through initView, which inflates the layout and wires the edit text
     * before any setter can be called.
     */
    public TPCommonEditTextCombine(Context context) {
        super(context);
        initView(context);
    }

    public TPCommonEditTextCombine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * Turns off the real-time security checker but keeps the state callback, then registers
     * normal, focus and error listeners that all write to the under-hint line; a null text is
     * shown as an empty string.
     */
    public void setDialogStyle(final String text) {
        setShowRealTimeErrorMsg(false);
        underHintTv.setVisibility(VISIBLE);
        underLine.setVisibility(VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        underHintTv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                // Resets the hint text on every return to normal, because the error listener may
                // have replaced it with an error message.
                underHintTv.setText(text == null ? "" : text);
                underHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setText(text == null ? "" : text);
                // Moves the cursor to the end of the current text when focus arrives.
                clearEditText.setSelection(clearEditText.getText().length());
                underHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.text_black_54));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                // Reads the edit text's stored sanity result rather than the result argument, and
                // does nothing when none is stored.
                if (clearEditText.getSanityResult() != null) {
                    underHintTv.setTextColor(ContextCompat.getColor(context,
                            R.color.edittext_alert));
                    underLine.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.edittext_alert));
                    underHintTv.setText(clearEditText.getSanityResult().errorMsg);
                }
            }
        }, STATE_ERROR);
    }

    /**
     * The listener is only called from the editor-action handler set up in initView, and may be
     * null.
     */
    public void setEditorActionListener(EditorActionListener l) {
        this.editorActionListener = l;
    }

    public void setFocusChanger(@NonNull TPCommonEditText.FocusChangeListener f) {
        clearEditText.setFocusChanger(f);
    }

    public void setInputType(int type) {
        clearEditText.setInputType(type);
    }

    public void setInterceptRules(@NonNull TPCommonEditText.InterceptRule r) {
        clearEditText.setInterceptRules(r);
    }

    /**
     * Shows one of the three strength labels: 5 shows the strong one, 4 the middle, 3 the weak
     * one. For -2 and -4 the bar is left as it was; for any other value, such as 1 or -3, the bar
     * is hidden.
     */
    public void setPasswordSecurityView(int securityLevel) {
        if (securityLevel == LEVEL_STRONG) {
            setPwdStrengthVisibility(View.GONE, View.GONE, View.VISIBLE);
        } else if (securityLevel == LEVEL_FOUR) {
            setPwdStrengthVisibility(View.GONE, View.VISIBLE, View.GONE);
        } else if (securityLevel == LEVEL_THREE) {
            setPwdStrengthVisibility(View.VISIBLE, View.GONE, View.GONE);
        } else if (securityLevel != ERROR_MINUS_FOUR && securityLevel != ERROR_MINUS_TWO) {
            pwdHintLayout.setVisibility(View.GONE);
        }

        // A non-negative level also hides the hint line, so a value of 3 hides it while -2 keeps
        // any message visible.
        if(securityLevel >= 0){
            hideUnderHint();
        }
    }

    public void setShowRealTimeErrorMsg(boolean realTimeErrorMsg) {
        // Passing true installs a SecurityLevelChecker, false passes null; a new StateCallback is
        // passed either way so state changes keep reaching applyState.
        clearEditText.setSanityCallbacks(realTimeErrorMsg ? new SecurityLevelChecker() : null, new StateCallback());
    }

    public void setText(String text) {
        clearEditText.setText(text);
    }

    public void setTextChanger(@NonNull TPCommonEditText.TextChangeListener t) {
        clearEditText.setTextChanger(t);
    }

    public void setValidator(@NonNull SanityValidator v) {
        clearEditText.setValidator(v);
    }

    /**
     * Registers normal, focus and error states through setHintStates, then adds the
     * password-strength state at index STATE_PASSWORD.
     */
    public void setUnderHintAndSecurity(boolean underLineShow, String underHint, @DrawableRes int rightIcon) {
        setHintStates(underLineShow, underHint, rightIcon);
        addPasswordSecurityState();
    }

    /**
     * The password state treats the result's errorCode as the security level and hands it to
     * setPasswordSecurityView.
     */
    public void addPasswordSecurityState() {
        addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                setPasswordSecurityView(result.errorCode);
            }
        }, STATE_PASSWORD);


    }

    /**
     * Registers only focus, normal and password states; with no error listener, applyState with
     * STATE_ERROR logs and returns false unless another method has added one.
     */
    public void setUnderLineStates() {
        underLine.setVisibility(View.VISIBLE);
        underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                // Places the cursor after the last character and hides the hint line when the
                // field gains focus.
                clearEditText.setSelection(clearEditText.getText().toString().length());
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
                underHintTv.setVisibility(View.GONE);
            }
        }, STATE_FOCUS);
        addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        addPasswordSecurityState();

    }

    /**
     * The text is always set, even when null; the hint and its colour are applied only for a
     * non-zero resource id.
     */
    public void setTextAndHint(@Nullable String text, @StringRes int hintResId) {
        clearEditText.setText(text);
        if (hintResId != 0) {
            this.getClearEditText().setHint(hintResId);
            this.getClearEditText().setHintTextColor(ContextCompat.getColor(context,
                    R.color.text_black_28));
        }
    }

    private EditorActionListener editorActionListener;

    private void initView(Context context) {
        // Inflating into this view must come before the findViewById calls below, which search the
        // inflated children.
        LayoutInflater.from(context).inflate(getInflateID(), this, true);
        this.context = context;
        this.errorIconRes = 0;
        this.stateArray = new SparseArray<>();

        this.leftHintTv = this.findViewById(R.id.common_edit_text_left_hint_tv);
        this.leftHintIv = this.findViewById(R.id.common_edit_text_left_hint_iv);
        this.clearEditText = this.findViewById(R.id.common_edit_text_commonedit);
        this.rightHintIv = this.findViewById(R.id.common_edit_text_right_hint_iv);
        this.underLine = this.findViewById(R.id.common_edit_text_underline);
        this.pwdHintLayout = this.findViewById(R.id.common_edit_text_pwd_progress);
        this.pwdWeakTv = this.findViewById(R.id.common_edit_text_pwd_weak);
        this.pwdMiddleTv = this.findViewById(R.id.common_edit_text_pwd_middle);
        this.pwdStrongTv = this.findViewById(R.id.common_edit_text_pwd_strong);
        this.underHintTv = this.findViewById(R.id.common_edit_text_bottom_tv);

        // Sets the keyboard's action button to Done, which the listener below treats as submit.
        this.clearEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Because && binds tighter than ||, this accepts either any IME_ACTION_DONE or a
                // key-down event with action id 0; returning true consumes the action, and other
                // actions fall through to the default handling.
                if ((event != null && (event.getAction() == KeyEvent.ACTION_DOWN))
                        && (actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editorActionListener != null) {
                        editorActionListener.onEditorAction(v, actionId, event);
                    }
                    return true;
                }
                return false;
            }
        });

        // The right icon acts as a password visibility toggle whatever image a configuration
        // method gives it.
        this.rightHintIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordVisible) {
                    clearEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    clearEditText.setSelection(clearEditText.getText().length());
                    rightHintIv.setImageResource(R.drawable.password_show_on);
                    passwordVisible = true;
                } else {
                    clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    clearEditText.setSelection(clearEditText.getText().length());
                    rightHintIv.setImageResource(R.drawable.password_show_off);
                    passwordVisible = false;
                }
            }
        });
        clearEditText.setSingleLine();
        // Runs last because it needs clearEditText, so real-time security checking is on by
        // default.
        setShowRealTimeErrorMsg(true);

    }

    /**
     * Text is set only when non-null and the hint only for a non-zero resource id; the field is
     * then always masked and given a password input type.
     */
    public void setPasswordInput(@Nullable String defaultText, @StringRes int hintResId) {
        if (defaultText != null) {
            clearEditText.setText(defaultText);
        }
        if (hintResId != 0) {
            clearEditText.setHintTextColor(ContextCompat.getColor(context,
                    R.color.text_black_28));
            clearEditText.setHint(hintResId);
        }
        clearEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        clearEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Intercepts results whose errorCode is -2 or -4, the same two codes setPasswordSecurityView
     * leaves untouched; a null result is never intercepted.
     */
    public void setDefaultInterceptRules() {
        setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(SanityValidator.SanityCheckResult value) {
                return value != null && (value.errorCode == ERROR_MINUS_TWO || value.errorCode == ERROR_MINUS_FOUR);
            }
        });
    }

    /**
     * backgroundColor is a colour resource id resolved through ContextCompat, not a colour value.
     * Hides the strength bar and shows the message in alert colours on the hint, label and
     * underline.
     */
    public void showError(String errorStr, int backgroundColor) {
        this.pwdHintLayout.setVisibility(View.GONE);
        this.underHintTv.setVisibility(View.VISIBLE);
        this.underHintTv.setBackgroundColor(ContextCompat.getColor(context,
                backgroundColor));
        this.underHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.edittext_under_hint_tv_alert));
        this.underHintTv.setText(errorStr);
        this.leftHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.edittext_title_alert));
        this.underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_alert));
        // Swaps the left icon only when setLeftIconStates supplied a non-zero error icon.
        if (this.errorIconRes != 0) {
            this.leftHintIv.setImageResource(this.errorIconRes);
        }
    }

    /**
     * Asks the edit text to validate again on each call instead of returning a stored result.
     */
    public SanityValidator.SanityCheckResult getSanityResult() {
        return this.clearEditText.validate();
    }

    /**
     * Lays the field out as a labelled row with right-aligned input text and no hint line; no
     * state listeners are registered.
     */
    public void setLabel(String label, String hint) {
        this.underLine.setVisibility(VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        this.clearEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        this.clearEditText.setHintTextColor(ContextCompat.getColor(context,
                R.color.text_black_28));
        this.clearEditText.setHint(hint);

        this.leftHintTv.setText(label);
        this.leftHintTv.setVisibility(View.VISIBLE);
        this.leftHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.black_80));
        this.leftHintTv.setTextSize(16);
        this.underHintTv.setVisibility(GONE);
    }

    public void setLabelWithUnderline(String label, final boolean underLineVisible,
                                      @DrawableRes int rightIcon) {
        setLabelFull(label, underLineVisible, true, rightIcon);
    }

    /**
     * updateLeftText only affects the focus state; the normal state always recolours the label.
     * Listeners for normal, focus, error and password states replace any already stored under
     * those indexes.
     */
    public void setLabelFull(String label, final boolean underLineVisible, final boolean updateLeftText,
                             @DrawableRes int rightIcon) {
        this.underLine.setVisibility(underLineVisible ? VISIBLE : INVISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        this.leftHintTv.setText(label);
        this.leftHintTv.setVisibility(View.VISIBLE);
        this.leftHintTv.setTextColor(ContextCompat.getColor(context,
                R.color.black));
        // Fixes the label at 96 dp, converted to pixels by AppUtils, so labelled rows line up.
        this.leftHintTv.getLayoutParams().width = AppUtils.dpToPx(96, context);
        // A rightIcon of 0 leaves the right icon's visibility and image as they were.
        if (rightIcon != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(rightIcon);
        }
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setVisibility(View.GONE);
                leftHintTv.setTextColor(ContextCompat.getColor(context,
                        R.color.edittext_title_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));

            }
        }, STATE_NORMAL);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setVisibility(View.GONE);
                if (updateLeftText)
                    leftHintTv.setTextColor(ContextCompat.getColor(context,
                            R.color.edittext_title_focus));

                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                // Shows the stored sanity message through showError on a white background; nothing
                // happens when no result is stored.
                if (clearEditText.getSanityResult() != null) {
                    showError(clearEditText.getSanityResult().errorMsg, R.color.white);
                }
            }
        }, STATE_ERROR);
        addPasswordSecurityState();
    }

    /**
     * Remembers errorIcon for showError and registers listeners that swap the left icon between
     * the normal and focused images and hide the hint line in both states.
     */
    public void setLeftIconStates(
            @DrawableRes int nomalIcon,
            @DrawableRes int focusedIcon,
            @DrawableRes int errorIcon,
            @DrawableRes int rightIcon) {
        this.underLine.setVisibility(View.VISIBLE);
        this.underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        this.errorIconRes = errorIcon;
        this.leftHintIv.setImageResource(nomalIcon);
        this.leftHintIv.setVisibility(View.VISIBLE);
        if (rightIcon != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(rightIcon);
        }
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                hideUnderHint();
                getUnderLine().setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
                getLeftHintIv().setImageResource(nomalIcon);
            }
        }, STATE_NORMAL);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                hideUnderHint();
                getUnderLine().setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
                getLeftHintIv().setImageResource(focusedIcon);
            }
        }, STATE_FOCUS);
        addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                if (clearEditText.getSanityResult() != null) {
                    showError(clearEditText.getSanityResult().errorMsg, R.color.white);
                }
            }
        }, STATE_ERROR);
        addPasswordSecurityState();
    }

    /**
     * hintText doubles as a switch: when null, the normal and focus states hide the hint line and
     * setup leaves its visibility unchanged.
     */
    public void setHintStates(boolean underline,
                              final String hintText, @DrawableRes int rightIcon) {
        this.underLine.setBackgroundColor(ContextCompat.getColor(context,
                R.color.underline_edittext_underline_normal));
        this.underLine.setVisibility(underline ? VISIBLE : GONE);
        if(hintText != null){
            this.underHintTv.setVisibility(View.VISIBLE);
            this.underHintTv.setText(hintText);
        }
        if (rightIcon != 0) {
            this.rightHintIv.setVisibility(View.VISIBLE);
            this.rightHintIv.setImageResource(rightIcon);
        }
        // Every state rewrites text and visibility, since the error state replaces the hint text
        // with the error message.
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setVisibility(hintText == null ? View.GONE : View.VISIBLE);
                underHintTv.setText(hintText);
                underHintTv.setTextColor(getResources().getColor(R.color.edittext_under_hint_tv_normal));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_normal));
            }
        }, STATE_NORMAL);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setVisibility(hintText == null ? View.GONE : View.VISIBLE);
                underHintTv.setText(hintText);
                underHintTv.setTextColor(getResources().getColor(R.color.edittext_under_hint_tv_focus));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_focus));
            }
        }, STATE_FOCUS);
        this.addState(new StateListener() {
            @Override
            public void onStateChanged(SanityValidator.SanityCheckResult result) {
                underHintTv.setVisibility(View.VISIBLE);
                // The error state always shows the hint line, empty when the result is null, using
                // the result passed to the listener.
                underHintTv.setText(result == null ? "" : result.errorMsg);
                underHintTv.setTextColor(getResources().getColor(R.color.edittext_under_hint_tv_alert));
                underLine.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.underline_edittext_underline_alert));
            }
        }, STATE_ERROR);
    }

    /**
     * Sets up a password field, then immediately shows it unmasked with the eye-on icon;
     * passwordVisible is set to true so the next tap on the icon masks it.
     */
    public void showPasswordInit(@Nullable String defaultText, @StringRes int hintResId) {
        setPasswordInput(defaultText, hintResId);
        clearEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        rightHintIv.setVisibility(View.VISIBLE);
        rightHintIv.setImageResource(R.drawable.password_show_on);
        passwordVisible = true;
    }

    /**
     * Makes the strength bar visible before applying each label's visibility, so only the chosen
     * label shows within it.
     */
    private void setPwdStrengthVisibility(int weak, int middle, int strong) {
        pwdHintLayout.setVisibility(View.VISIBLE);
        pwdWeakTv.setVisibility(weak);
        pwdMiddleTv.setVisibility(middle);
        pwdStrongTv.setVisibility(strong);
    }

    public void hideUnderHint() {
        this.underHintTv.setVisibility(View.GONE);
    }
    /*
     * add state and apply logic to state machine
     */

    public boolean applyState(int index, SanityValidator.SanityCheckResult result) {
        StateListener stateCallback = stateArray.get(index);
        if (stateCallback == null) {
            Logger.error(TAG, String.format(Locale.getDefault(), "State with index : %d does not exists", index));
            return false;
        } else {
            currentState = stateCallback;
            currentState.onStateChanged(result);
            return true;
        }
    }

    /**
     * Always stores the listener and returns true; an existing entry at the same index is
     * overwritten, with a debug log.
     */
    public boolean addState(StateListener stateCallback, int index) {
        if (stateArray.get(index) != null) {
            Logger.debug(TAG, String.format(Locale.getDefault(), "State with index : %d already exists , default replace it", index));
        }
        stateArray.put(index, stateCallback);
        return true;
    }



    public interface EditorActionListener {
        void onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Passes the edit text's reported type as the state index, so a type with no registered
     * listener just fails the lookup in applyState.
     */
    private class StateCallback implements TPCommonEditText.SanityResultListener {
        @Override
        public void onSanityResult(int type, SanityValidator.SanityCheckResult result) {
            applyState(type, result);
        }
    }

    /**
     * Passes only results whose errorCode is 3, 4 or 5, the levels that show a strength label;
     * null never passes.
     */
    private class SecurityLevelChecker implements TPCommonEditText.SanityChecker {
        @Override
        public boolean check(SanityValidator.SanityCheckResult result) {
            return result != null && (result.errorCode == LEVEL_STRONG || result.errorCode == LEVEL_FOUR || result.errorCode == LEVEL_THREE);
        }
    }

    public interface StateListener {
        public void onStateChanged(SanityValidator.SanityCheckResult result);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InputFlag {
    }

    /**
     * Text and hint are set only when given, and a validator is installed that caps numeric input
     * at MAX_PORT.
     */
    public void setPortInput(@Nullable String defaultText, @StringRes int hintResId) {
        if (defaultText != null) {
            clearEditText.setText(defaultText);
        }
        if (hintResId != 0) {
            clearEditText.setHint(hintResId);
        }
        clearEditText.setHintTextColor(ContextCompat.getColor(context,
                R.color.text_black_28));
        clearEditText.setValidator(new SanityValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText sender, String value) {
                // Replace values above the maximum port with the maximum port text
                if (AppUtils.isNumeric(value) && Integer.parseInt(value) > MAX_PORT) {
                    clearEditText.setText(getContext().getString(R.string.port_max));
                    clearEditText.setSelection(MAX_PORT_FLAG);
                }
                // Always returns null, so this validator only rewrites the text and reports no
                // result.
                return null;
            }
        });
    }
}
