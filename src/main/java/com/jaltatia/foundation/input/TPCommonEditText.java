/*
 * Adds validation to the clear-button edit text. Each text change runs the SanityValidator, and an
 * InterceptRule can reject the change by restoring the last accepted text. Focus changes refresh
 * the clear icon and send a status code to the SanityResultListener: 1 on gaining focus, 2 when
 * validation on losing focus returns a negative errorCode, and 0 otherwise. Code 3 follows each
 * text-change validation when a checker and a listener are registered. Copy and paste through the
 * context menu can each be turned off.
 */
package com.jaltatia.foundation.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import base.common.util.Logger;

/**
 * 带校验器和拦截规则的输入框
 *
 */

@SuppressWarnings("WeakerAccess")
public class TPCommonEditText extends TPAbstractCommonEditText implements View.OnFocusChangeListener {

    /**
     * A separate tag is kept because the parent's TAG is private.
     */
    private static final String TAG2 = TPCommonEditText.class.getSimpleName();

    protected SanityValidator validator;
    private SanityResultListener sanityResultListener;
    private FocusChangeListener focusChangeListener;
    private TextChangeListener textChangeListener;
    private InterceptRule interceptRule;
    private SanityChecker sanityChecker;
    /**
     * Holds the latest result. It stays null until validation runs with a validator set, and the
     * listener receives it even when null.
     */
    protected SanityValidator.SanityCheckResult sanityResult;

    private boolean copyable = true;
    private boolean pastable = true;

    /**
     * The text last accepted by the intercept rule; it starts empty, so an intercepted first
     * change clears the field.
     */
    private String lastValidText;

    public SanityValidator.SanityCheckResult getSanityResult() {
        return sanityResult;
    }

    public TPCommonEditText(Context context) {
        this(context, null);
    }

    public TPCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs this class's own private init, which registers the focus and text listeners; the
        // parent's init has already run inside super.
        init(context, attrs);
    }

    /**
     * 这个方法作为库本身内部调用，使用者不该调用这个方法。
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }

        Logger.log(TAG2, "onFocusChange" + String.valueOf(hasFocus) + " " + this.toString());
        updateClearIcon();
        if (!hasFocus) {
            // 焦点失去时调用校验方法。
            if (validator != null) {
                // Validation runs on losing focus. A negative errorCode reports 2; a null or
                // non-negative result reports 0.
                sanityResult = validator.validate(this, getText().toString());
                // 向外抛进度校验结果。
                if (sanityResult != null && sanityResult.errorCode < 0 && sanityResultListener != null) {
                    sanityResultListener.onSanityResult(2, sanityResult);
                } else {
                    // 认为校验正确的情况
                    if (sanityResultListener != null) {
                        sanityResultListener.onSanityResult(0, sanityResult);
                    }
                }
            } else {
                if (sanityResultListener != null) {
                    sanityResultListener.onSanityResult(0, sanityResult);
                }
            }
        } else {
            if (sanityResultListener != null) {
                sanityResultListener.onSanityResult(1, sanityResult);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning false for paste or copy blocks that menu action without passing it to the
        // superclass.
        if (!pastable) {
            if (id == android.R.id.paste) {
                return false;
            }
        }
        if (!copyable) {
            if (id == android.R.id.copy) {
                return false;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 设置文本框焦点变化监听。
     */
    public void setFocusChanger(@NonNull  FocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setInterceptRules(@NonNull InterceptRule interceptRule) {
        this.interceptRule = interceptRule;
    }

    public void setIsCopyable (boolean copyable) {
        this.copyable = copyable;
    }

    public void setIsPastable(boolean pastable) {
        this.pastable = pastable;
    }

    /**
     * 设置输入框内文字的变化监听
     * @param l 监听器
     */
    public void setTextChanger(@NonNull TextChangeListener l) {
        this.textChangeListener = l;
    }

    /**
     * 设置校验器，之后编辑框可以根据校验器进行校验
     * @param validator the validator to be set.
     */
    public void setValidator(@NonNull SanityValidator validator) {
        this.validator = validator;
    }

    /**
     * Returns null when no validator is set, which afterTextChanged then stores as sanityResult.
     */
    public SanityValidator.SanityCheckResult validate() {
        if (validator != null) {
            return validator.validate(this, getText().toString());
        }
        return null;
    }

    /**
     * Both must be set for afterTextChanged to send type 3 reports.
     */
    public void setSanityCallbacks(@NonNull SanityChecker checker, @NonNull SanityResultListener listener) {
        this.sanityChecker = checker;
        this.sanityResultListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        lastValidText = "";
        // The view is its own focus listener; a caller's setOnFocusChangeListener would replace
        // it, so external code should use setFocusChanger.
        setOnFocusChangeListener(this);
        addTextChangedListener(new ValidatingTextWatcher());
        // The default rule never intercepts, so every change is accepted until setInterceptRules
        // replaces it.
        interceptRule = new InterceptRule() {
            @Override
            public boolean shouldIntercept(SanityValidator.SanityCheckResult result) {
                return false;
            }
        };
    }

    private class ValidatingTextWatcher implements TextWatcher {

        /**
         * Set while the watcher restores lastValidText; the replace triggers afterTextChanged
         * again, and this flag stops that nested call from validating.
         */
        private boolean replacing = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (replacing) {
                return;
            }
        }

        @SuppressWarnings("RestrictedApi")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @SuppressWarnings("RestrictedApi")
        @Override
        public void afterTextChanged(Editable s) {
            Logger.log(TAG2, "afterTextChanged s=" + s);
            if (textChangeListener != null) {
                // The external listener and the icon update run before the replacing check, so
                // they also see the restored text during a revert.
                textChangeListener.afterTextChanged(s);
            }
            updateClearIcon();
            if (replacing) {
                return;
            }
            // 在文本变化时通知外部新的校验结果。
            sanityResult = validate();
            if (!interceptRule.shouldIntercept(TPCommonEditText.this.sanityResult)) {
                // 规则未被拦截过就记录为上一次校验过的文本
                lastValidText = s.toString();
            } else {
                replacing = true;
                // For example, with lastValidText "12", typing "12a" that the rule intercepts
                // replaces the text with "12". The nested afterTextChanged then only notifies the
                // listener and updates the icon.
                s.replace(0, s.length(), lastValidText);
                replacing = false;
            }

            // The checker is required here but not called; the listener gets type 3 with the fresh
            // result.
            if (sanityResult != null && sanityChecker != null && sanityResultListener != null) {
                sanityResultListener.onSanityResult(3, sanityResult);
            }
        }
    }

    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    public interface SanityResultListener {
        void onSanityResult(int type, SanityValidator.SanityCheckResult result);
    }

    public interface SanityChecker {
        boolean check(SanityValidator.SanityCheckResult result);
    }

    public interface FocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * Returning true rejects the current text and restores lastValidText.
     */
    public interface InterceptRule {
        boolean shouldIntercept(SanityValidator.SanityCheckResult result);
    }
}
