/*
 * Adds validation to the clearable edit text. After every edit a text watcher runs the validator,
 * rolls the text back to the last accepted string when the intercept rule asks for it, and
 * forwards any result not filtered out to the validation listener with state 3. Focus changes
 * report state 1 on gain. On loss they report 2 when the validator returns a negative errorCode,
 * and 0 otherwise. Both the text path and the focus path refresh the clear button.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import base.common.util.Logger;

public class TPCommonEditText extends TPAbstractCommonEditText implements View.OnFocusChangeListener {
    private static final String TAG3 = TPCommonEditText.class.getSimpleName();
    /**
     * Latest validation result, set on each edit and each focus loss; it is null before then and
     * whenever no validator is set.
     */
    protected TPEditTextValidator.SanityCheckResult sanityCheckResult;

    // 文本校验器
    protected TPEditTextValidator validator;

    // 文本改变监听器
    private TextChangeListener textChangeListener;


    // 焦点状态的改变
    private FocusChangeListener focusChangeListener;

    /**
     * 拦截规则
     */
    private InterceptRule interceptRule;
    /**
     * When it returns true, the result is not sent with state 3; if it is unset, nothing is sent
     * with state 3.
     */
    private ResultFilter resultFilter;
    /**
     * 上一次经过校验的正确的edittext中的字符串
     */
    private String lastValidText;

    public TPCommonEditText(Context context) {
        this(context, null);
    }

    public TPEditTextValidator.SanityCheckResult getSanityResult() {
        return sanityCheckResult;
    }

    public TPCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        lastValidText = "";
        // The view registers itself as the focus listener. Another setOnFocusChangeListener call
        // would replace it and skip validation and the clear-button update; setFocusChanger adds
        // an outside listener instead.
        setOnFocusChangeListener(this);

        // 监听文本变化，进行校验和回退
        addTextChangedListener(new SanityTextWatcher());

        // 默认不拦截任何修改
        interceptRule = new InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                return false;
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            // The outside listener runs first, before the clear button is updated and validation
            // runs.
            focusChangeListener.onFocusChange(v, hasFocus);
        }
        Logger.log(TAG3, "onFocusChange" + String.valueOf(hasFocus) + " " + this.toString());
        updateClearDrawable();
        if (!hasFocus) {
            if (validator != null) {
                // The text is validated as it stands when focus leaves, and the result is stored
                // for getSanityResult.
                this.sanityCheckResult = validator.validate(this, getText().toString());
                if (this.sanityCheckResult != null && this.sanityCheckResult.errorCode < 0) {
                    if (validationListener != null) {
                        // edittext状态的改变
                        validationListener.onValidationResult(2, sanityCheckResult);
                    }
                } else {
                    if (validationListener != null) {
                        validationListener.onValidationResult(0, sanityCheckResult);
                    }
                }
            } else {
                if (validationListener != null) {
                    validationListener.onValidationResult(0, sanityCheckResult);
                }
            }
        } else {
            if (validationListener != null) {
                validationListener.onValidationResult(1, sanityCheckResult);
            }
        }
    }

    /**
     * Unlike the callbacks, this does not store its result; it returns null when no validator is
     * set.
     */
    public TPEditTextValidator.SanityCheckResult validate() {
        if (validator != null) {
            return validator.validate(this, getText().toString());
        }
        return null;
    }

    public void setFocusChanger(@NonNull FocusChangeListener l) {
        focusChangeListener = l;
    }

    public void setInterceptRules(@NonNull InterceptRule rule) {
        interceptRule = rule;
    }

    public void setTextChanger(@NonNull TextChangeListener l) {
        textChangeListener = l;
    }

    public void setValidator(@NonNull TPEditTextValidator validator) {
        this.validator = validator;
    }

    /**
     * Both are set together; the validation listener also receives the focus-change states.
     */
    public void setResultListeners(@NonNull ResultFilter filter, @NonNull ValidationListener listener) {
        resultFilter = filter;
        validationListener = listener;
    }

    private ValidationListener validationListener;

    // 文本改变监听器
    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    // 焦点改变监听器
    public interface FocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    // 校验结果回调
    public interface ValidationListener {
        void onValidationResult(int state, TPEditTextValidator.SanityCheckResult result);
    }

    // 拦截规则
    public interface InterceptRule {
        boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result);
    }

    // 校验结果过滤
    public interface ResultFilter {
        boolean shouldFilter(TPEditTextValidator.SanityCheckResult result);
    }

    /**
     * 监听文本变化的监听器
     */
    private class SanityTextWatcher implements TextWatcher {
        /**
         * s.replace calls this watcher again synchronously. The flag makes that nested call skip
         * validation and the rollback.
         */
        private boolean isRestoring = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (isRestoring) {
                return;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log(TAG3, "afterTextChanged s=" + s);
            // The outside listener sees every change, including the text written by a rollback.
            if (textChangeListener != null) {
                textChangeListener.afterTextChanged(s);
            }
            // 更新删除按钮的状态信息
            updateClearDrawable();
            // A nested call from a rollback stops here, once the clear button has been refreshed.
            if (isRestoring)
                return;
            // 更新结果
            sanityCheckResult = validate();
            // 判断该次修改是否符合相应的规则，如果不符合，则进行回退
            if (interceptRule.shouldIntercept(sanityCheckResult)) {
                isRestoring = true;
                // For example, if lastValidText is "12" and the user types "12a" and the rule
                // rejects it, the field goes back to "12" and lastValidText stays unchanged.
                s.replace(0, s.length(), lastValidText);
                isRestoring = false;
            } else {
                lastValidText = s.toString();
            }

            if (sanityCheckResult != null && resultFilter != null && validationListener != null
                    && !resultFilter.shouldFilter(sanityCheckResult)) {
                // 更新文本上的约束
                validationListener.onValidationResult(3, sanityCheckResult);
            }
        }
    }
}
