/*
 * Wraps the base combined edit text so that focus changes and validation become one of three
 * status codes sent to a pluggable listener, which restyles the underline, the hint below and, in
 * one variant, the left icon. Each constructor installs a focus listener on the inner field.
 * Gaining focus reports FOCUSED. Losing focus runs the optional checker over the text and reports
 * ERROR with its message when errorCode is negative, otherwise NORMAL. validate runs the same
 * check on demand, and attaching to a window reports NORMAL when the view is visible.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通用样式组件-扩展
 */
public class TPCommonEditTextCombineEx extends TPCommonEditTextCombine {
    private static final String TAG = TPCommonEditTextCombineEx.class.getSimpleName();
    private StatusChangeListener statusChangeListener;
    private SanityChecker sanityChecker;

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_FOCUSED = 1;
    public static final int STATUS_ERROR = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusState {

    }

    public TPCommonEditTextCombineEx(Context context) {
        super(context);
        // Installed after super so the inner field from getClearEditText() already exists; a later
        // setOnFocusChangeListener on that field would replace this handler.
        initFocusListener();
    }

    public TPCommonEditTextCombineEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusListener();
    }

    public void setSanityChecker(SanityChecker sanityChecker) {
        this.sanityChecker = sanityChecker;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    private void initFocusListener() {
        getClearEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With no listener, a blur skips the sanity check too, so no error is ever shown.
                if (statusChangeListener == null) {
                    return;
                }
                if (hasFocus) {
                    statusChangeListener.onStatusChanged(TPCommonEditTextCombineEx.this, STATUS_FOCUSED, null);
                } else {
                    if (sanityChecker != null) {
                        TPEditTextValidator.SanityCheckResult result = sanityChecker.checkSanity(getClearEditText().getText().toString());
                        // A null result or errorCode >= 0 counts as valid; errorCode -1, for
                        // example, routes to setErrorString and returns before the NORMAL report,
                        // so the error styling stays after blur.
                        if (result != null && result.errorCode < 0) {
                            setErrorString(result.errorMsg);
                            return;
                        }
                    }
                    statusChangeListener.onStatusChanged(TPCommonEditTextCombineEx.this, STATUS_NORMAL, null);
                }

            }
        });
    }

    /**
     * Returns true only when the check fails; with no checker it returns false.
     */
    public boolean validate() {
        if (sanityChecker == null) {
            return false;
        }
        TPEditTextValidator.SanityCheckResult result = sanityChecker.checkSanity(getClearEditText().getText().toString());
        boolean isError = result != null && result.errorCode < 0;
        if (isError) {
            // Focus is requested before the error is reported, so if the field gains focus here
            // and fires FOCUSED, the ERROR report still arrives last and its styling wins.
            requestFocus();
            setErrorString(result.errorMsg);
        } else if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(this, STATUS_NORMAL, "");
        }
        return isError;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gives the initial NORMAL look only if the listener was set before attachment and the
        // view is visible; otherwise styling waits for the first focus change.
        if (getVisibility() == View.VISIBLE && statusChangeListener != null) {
            statusChangeListener.onStatusChanged(TPCommonEditTextCombineEx.this, STATUS_NORMAL, null);
        }
    }

    /**
     * Also callable from outside to force the error state; without a listener it does nothing.
     */
    public void setErrorString(String errorString) {
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(this, STATUS_ERROR, errorString);
        }
    }

    public interface StatusChangeListener {
        void onStatusChanged(TPCommonEditTextCombineEx editText, @StatusState int status, String errorString);
    }

    /**
     * Implementations signal failure with a negative errorCode and supply errorMsg as the text
     * shown below the field.
     */
    public interface SanityChecker {
        @Nullable
        TPEditTextValidator.SanityCheckResult checkSanity(String text);
    }

    /**
     * Takes color resource ids, resolved through ContextCompat on every status change; status
     * values other than the three constants change nothing.
     */
    public static class ColorStatusListener implements StatusChangeListener {
        private int normalColor, focusColor, errorColor;

        public ColorStatusListener(int normal, int focus, int errColor) {
            this.normalColor = normal;
            this.focusColor = focus;
            this.errorColor = errColor;
        }

        @Override
        public void onStatusChanged(TPCommonEditTextCombineEx editText, @StatusState int status, String errorString) {
            switch (status) {
                case STATUS_FOCUSED:
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), focusColor));
                    // Focus hides any earlier error text, so the message shows only until the user
                    // returns to the field.
                    editText.getUnderHintTv().setVisibility(View.GONE);
                    break;
                case STATUS_ERROR:
                    editText.getUnderHintTv().setVisibility(View.VISIBLE);
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), errorColor));
                    editText.getUnderHintTv().setTextColor(ContextCompat.getColor(editText.getContext(), errorColor));
                    editText.getUnderHintTv().setText(errorString);
                    break;
                case STATUS_NORMAL:
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), normalColor));
                    editText.getUnderHintTv().setVisibility(View.GONE);
                    break;
            }
        }
    }


    /**
     * Constructor arguments alternate icon then color per state: normal, focus, error.
     */
    public static class IconColorStatusListener implements StatusChangeListener {
        private int normalIcon, focusIcon, errorIcon;
        private int normalColor, focusColor, errorColor;

        public IconColorStatusListener(int normal, int normalColor, int focus,
                                       int focusColor, int errorIcon, int errorColor) {
            this.normalIcon = normal;
            this.normalColor = normalColor;
            this.focusIcon = focus;
            this.focusColor = focusColor;
            this.errorIcon = errorIcon;
            this.errorColor = errorColor;
        }

        @Override
        public void onStatusChanged(TPCommonEditTextCombineEx editText, @StatusState int status, String errorString) {
            switch (status) {
                case STATUS_FOCUSED:
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), focusColor));
                    editText.getLeftHintIv().setImageResource(focusIcon);
                    editText.getUnderHintTv().setVisibility(View.GONE);
                    break;
                case STATUS_ERROR:
                    // The hint is made visible before its color and text are set; all are in place
                    // by the time this method returns.
                    editText.getUnderHintTv().setVisibility(View.VISIBLE);
                    editText.getLeftHintIv().setImageResource(errorIcon);
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), errorColor));
                    editText.getUnderHintTv().setTextColor(ContextCompat.getColor(editText.getContext(), errorColor));
                    editText.getUnderHintTv().setText(errorString);
                    break;
                case STATUS_NORMAL:
                    editText.getLeftHintIv().setImageResource(normalIcon);
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(editText.getContext(), normalColor));
                    editText.getUnderHintTv().setVisibility(View.GONE);
                    break;
            }
        }
    }

}
