package com.jaltatia.ipc.ui.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.jaltatia.tphome.R;

/**
 * The account field of the login screen: an AutoCompleteTextView with the clear icon of
 * ClearEditText, shown while the field has focus and text; a tap released on it empties the field.
 */
public class ClearAutoCompleteText extends AutoCompleteTextView {

    private Drawable clearDrawable;

    public ClearAutoCompleteText(Context context) {
        this(context, null);
    }

    public ClearAutoCompleteText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public ClearAutoCompleteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                resetState();
            }
        });
    }

    /**
     * Shows the clear icon only while the field has focus and text.
     */
    public void resetState() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, isFocused() && length() > 0 ? clearDrawable : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable shown = getCompoundDrawables()[2];
        // The hit area is the icon's width at the right edge, padding included.
        if (shown != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - shown.getIntrinsicWidth()) {
            setText("");
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
