/*
 * Edit text with a clear button drawn as its right compound drawable, shown only while there is
 * text; a touch released on the rightmost 36 dp strip empties the field. A text watcher keeps the
 * button's visibility in step with the content. The hit rectangle is kept in view coordinates,
 * first from a post after construction and then from onSizeChanged.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jaltatia.tphome.R;

import base.common.util.AppUtils;

public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    /**
     * Hit area in this view's own coordinates, matching MotionEvent.getX and getY: full height,
     * rightmost clearBtnWidth pixels.
     */
    private Rect clearBtnBounds;
    private int clearBtnWidth;

    private boolean clearBtnVisible = false;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The drawable must be loaded before setupEditText, which can show it at once through
        // updateClearButton; in the reverse order a field with text from its attributes would get
        // a null drawable.
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        clearBtnWidth = AppUtils.dpToPx(36, context);
        clearBtnBounds = new Rect();
        setupEditText();

        // getWidth and getHeight are still 0 in the constructor, so the hit area is measured after
        // the first layout. Later size changes update it in onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                clearBtnBounds.right = getWidth();
                clearBtnBounds.left = clearBtnBounds.right - clearBtnWidth;
                clearBtnBounds.top = 0;
                clearBtnBounds.bottom = getHeight();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a field 300 px wide and 120 px tall with a 72 px button width gives bounds
        // (228, 0, 300, 120).
        clearBtnBounds.set(w - clearBtnWidth, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP inside the strip clears, so a press that starts there but ends outside
        // does not; rewriting the event as ACTION_CANCEL makes the base class handle the gesture
        // as cancelled rather than as a tap, and setText("") makes the watcher hide the button.
        if (clearBtnVisible && clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP && clearBtnBounds.contains((int) event.getX(), (int) event.getY())) {
            setText("");
            event.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.onTouchEvent(event);
    }

    /**
     * 更新清除按钮的显示状态
     */
    public void setClearBtnDrawableVisible(boolean visible) {
        // Public so callers can force the state, but the next text change recomputes it from the
        // length.
        clearBtnVisible = visible;
        if (clearBtnVisible) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void setupEditText() {
        setCursorVisible(true);
        setSelection(getText().length()); // 光标定于末尾
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateClearButton();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        // Visible for any non-empty text, so each edit re-derives it.
        setClearBtnDrawableVisible(length() >= 1);
    }
}
