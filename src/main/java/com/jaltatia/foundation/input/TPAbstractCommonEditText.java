/*
 * Edit text that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that area is tapped. It does not track text or focus changes itself:
 * subclasses call updateClearIcon when either changes. setClearButtonEnabled turns the feature on
 * or off and refreshes the icon.
 */
package com.jaltatia.foundation.input;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import base.common.util.AppUtils;
import base.common.util.Logger;
import app.foundation.common.R;

/**
 * 只负责处理输入框的清除按钮
 *
 */
public abstract class TPAbstractCommonEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private static final String TAG = TPAbstractCommonEditText.class.getSimpleName();

    /**
     * These sizes define the clear icon's bounds and the width of the tap area measured from the
     * right edge.
     */
    private static final int CLEAR_BUTTON_HEIGHT_DP = 44;
    private static final int CLEAR_BUTTON_WIDTH_DP = 40;

    protected Drawable clearDrawable;
    protected boolean clearEnabled = true;

    public TPAbstractCommonEditText(Context context) {
        this(context, null);
    }

    public TPAbstractCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable is loaded before init, because init sets its bounds.
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Logger.log(TAG, "init");
        clearDrawable.setBounds(0, 0, AppUtils.dpToPx(CLEAR_BUTTON_WIDTH_DP, context),
                AppUtils.dpToPx(CLEAR_BUTTON_HEIGHT_DP, context));
        this.setCursorVisible(true);
        // Places the cursor after any initial text.
        this.setSelection(this.getText().length());
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearEnabled) {
            if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                // The tap check runs only while the right compound drawable is shown, which
                // updateClearIcon allows only with focus and text.
                Drawable d = getCompoundDrawables()[2]; // RIGHT
                if (d != null) {
                    // Rect 是判定点击范围
                    int eventX = (int) event.getX();
                    int eventY = (int) event.getY();
                    Rect rect = new Rect();
                    // Top and bottom come from the visible rect, and the horizontal span is
                    // replaced by the rightmost 40dp. For example, a 1080px-wide view at density 3
                    // gives left = 1080 - 120 = 960.
                    this.getLocalVisibleRect(rect);

                    rect.right = getWidth();
                    rect.left = rect.right - AppUtils.dpToPx(CLEAR_BUTTON_WIDTH_DP, getContext());
                    Logger.log(TAG, "!!! onTouchEvent # eventX = " + eventX + "; eventY = " + eventY + "; rect(left, right, top, bottom) = (" + rect.left + ", " + rect.right + ", " + rect.top + ", " + rect.bottom + "); width = " + getWidth());
                    if (rect.contains(eventX, eventY)) {
                        this.setText("");
                        this.requestFocus();
                        // The event is turned into a cancel so that the superclass does not treat
                        // the tap as a normal click or cursor placement.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示或取消清空控件 <br/>
     * 需要主动调用，比如在键盘输入文字的时候。
     */
    protected void updateClearIcon() {
        // The icon shows only with at least one character, the feature enabled and the view
        // focused; every other case removes all compound drawables.
        if (length() < 1 || !clearEnabled) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (TPAbstractCommonEditText.this.hasFocus()) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * 设置是否需要图标清除功能，需要进行刷新。
     */
    public void setClearButtonEnabled(boolean clearEnabled) {
        if (this.clearEnabled != clearEnabled) {
            this.clearEnabled = clearEnabled;
            updateClearIcon();
        }
    }

}
