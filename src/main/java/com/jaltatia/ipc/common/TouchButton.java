/*
 * Reports press and release through PressCallback rather than through clicks. A down on an enabled
 * view presses; an up, a cancel or a move outside the bounds releases. Every event returns true,
 * so the rest of the gesture keeps arriving, except a down while disabled, which returns false.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import base.common.util.Logger;

public class TouchButton extends ImageView {

    public interface PressCallback {

        void onRelease(View view);

        void onPress(View view);
    }

    public static final String TAG = TouchButton.class.getSimpleName();

    private PressCallback callback;

    public TouchButton(Context context) {
        this(context, null);
    }

    public TouchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Updates the pressed drawable state first, then notifies the callback if one is set.
     */
    private void setPressedState(boolean isPressed) {
        if (isPressed) {
            setPressed(true);

            if (null != callback) {
                callback.onPress(this);
            }
        } else {
            setPressed(false);

            if (null != callback) {
                callback.onRelease(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Logger.debug(TAG,"###onTOuch");

        // Masking strips the pointer index, so secondary-pointer actions fall to default and are
        // ignored.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!isEnabled()) {
                    return false;
                }
                Logger.debug(TAG, "###microphone start speech when press down in halfDuplex mode");
                setPressedState(true);
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug(TAG,"###ACTION_UP");
                setPressedState(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.debug(TAG,"###ACTION_CANCEL");
                setPressedState(false);
                break;
            case MotionEvent.ACTION_MOVE:
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                // 手指移出按钮范围时释放
                if (touchX < 0 || touchY < 0 || touchX > getWidth() || touchY > getHeight()) {
                    setPressedState(false);
                }
            // The move case falls through to here, which does nothing more.
            default:
                break;
        }

        return true;
    }

    public void setCallback(PressCallback callback) {
        this.callback = callback;
    }
}
