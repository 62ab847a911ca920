/*
 * Base edit text that shows a clear button as its right compound drawable while it has focus,
 * holds text and has clearing enabled. A tap that lifts inside a strip of that button's width at
 * the right edge empties the field. updateClearDrawable holds the show/hide rule; within this
 * class only setClearEnabled calls it, so subclasses must call it from their focus and text
 * callbacks.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import base.common.util.AppUtils;
import base.common.util.Logger;
import com.jaltatia.tphome.R;

/**
 * 抽象的自定义edittext 包括文本删除按钮等基础功能
 */
public abstract class TPAbstractCommonEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    /**
     * Sizes are in dp and are converted to pixels at each use.
     */
    private static final int CLEAR_BUTTON_WIDTH = 40;    // 删除按钮的宽度
    private static final int CLEAR_BUTTON_HEIGHT = 44;    // 删除按钮的高度

    private static final String TAG = TPAbstractCommonEditText.class.getSimpleName();
    protected boolean clearEnabled = true;                // 是否可以清空edittext中的文本
    protected Drawable clearDrawable;


    public TPAbstractCommonEditText(Context context) {
        this(context, null);
    }

    public TPAbstractCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded before init, because init sets its bounds.
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Logger.log(TAG, "init");
        clearDrawable.setBounds(0, 0, AppUtils.dpToPx(CLEAR_BUTTON_WIDTH, context), AppUtils.dpToPx(CLEAR_BUTTON_HEIGHT, context));
        setCursorVisible(true);
        // Places the caret after any initial text.
        setSelection(getText().length());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 更新删除按钮的图标
     */
    protected void updateClearDrawable() {
        // The button shows only when there is text, clearing is enabled and the view has focus;
        // every other case removes it.
        if (length() < 1 || !clearEnabled) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (hasFocus()) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * 设置是否可以清空文本
     *
     * @param enabled 是否可以清空
     */
    public void setClearEnabled(boolean enabled) {
        if (clearEnabled != enabled) {
            clearEnabled = enabled;
            updateClearDrawable();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //  处理点击删除图标的事件
        if (clearEnabled && clearDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right drawable. When it is null the button is hidden, so the tap
                // gets normal handling.
                Drawable drawable = getCompoundDrawables()[2];
                if (drawable == null) {
                    return super.onTouchEvent(event);
                }
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();
                Rect rect = new Rect();
                // The rect keeps the visible vertical extent, while its horizontal span becomes
                // the last CLEAR_BUTTON_WIDTH dp of the full width. For a width of 900px at
                // density 2 that is 820..900.
                getLocalVisibleRect(rect);
                rect.right = getWidth();
                rect.left = rect.right - AppUtils.dpToPx(CLEAR_BUTTON_WIDTH, getContext());
                Logger.log(TAG, "!!! onTouchEvent # eventX = " + eventX + "; eventY = " + eventY + "; rect(left, right, top, bottom) = ("
                        + rect.left + ", " + rect.right + ", " + rect.top + ", " + rect.bottom + "); width = " + getWidth());
                if (rect.contains(eventX, eventY)) {
                    setText("");
                    requestFocus();
                    // The event is turned into a cancel before it reaches super, so the tap that
                    // cleared the text is not handled as an ordinary release.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
