/*
 * Provides a four-way direction pad. Each touch is classified by its offset from the view's centre
 * into UP, DOWN, LEFT or RIGHT, taking whichever axis has the larger offset. When the direction
 * changes, the touch listener posts an up message for the old direction and a down message for the
 * new one to DirectionHandler. DirectionHandler turns the timing between these messages into
 * start, tap, hold and end callbacks on the DirectionEventListener. While idle, the pad is dimmed
 * to the scale alpha and disabled; during a touch it is fully opaque and shows only the arrow for
 * the current direction.
 */
package com.jaltatia.ipc.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import base.common.util.AppUtils;
import com.jaltatia.tphome.R;

public class JoyStick extends FrameLayout {
    /**
     * Alpha of the pad while idle; a press raises it to 1.
     */
    private static final float DEFAULT_SCALE = 0.5f;
    private static final int DEFAULT_WIDTH_DP = 188;
    private static final int DEFAULT_HEIGHT_DP = 188;
    private static final boolean DEFAULT_ENABLED = false;
    /**
     * How long a direction must be held before the first hold callback; releasing sooner counts as
     * a tap.
     */
    private static final int DEFAULT_HOLD_DELAY_MS = 500;
    public static final int GRAVITY_NORMAL = 0;
    public static final int GRAVITY_RAISED = 1;
    /**
     * GRAVITY_RAISED lifts the pad with a 20dp bottom margin; GRAVITY_NORMAL keeps it centred.
     */
    private int gravity = GRAVITY_NORMAL;

    /**
     * Default gap between repeated hold callbacks.
     */
    private static final int DEFAULT_REPEAT_INTERVAL_MS = 1000;

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Callbacks usually come in this order: a start, then either one tap or a series of holds
     * followed by an end.
     */
    public interface DirectionEventListener {
        void onDirectionStart(Direction direction);

        void onDirectionTap(Direction direction);

        void onDirectionHold(Direction direction);

        void onDirectionEnd(Direction direction);
    }

    private Handler handler;
    private int repeatInterval;
    private DirectionEventListener directionListener;
    private int touchX;
    private int touchY;
    /**
     * Direction of the current touch, or null when idle; a change triggers the up and down message
     * pair.
     */
    private Direction currentDirection;

    private FrameLayout padContainer;
    private RelativeLayout pad;
    private ImageView upArrow;
    private ImageView downArrow;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private float scale;

    private int width;
    private int height;
    /**
     * Centre against which touches are classified, recomputed in onLayout.
     */
    private int centerX;
    private int centerY;
    /**
     * These hold dp values from the attributes or defaults until initView converts them to pixels.
     */
    private int stickWidthPx;
    private int stickHeightPx;

    private static final String TAG = JoyStick.class.getSimpleName();

    public JoyStick(Context context) {
        super(context);
        initView(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerX = width / 2;
        centerY = height / 2;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // resetArrows rebuilds the pad's layout params with the new margin, and requestLayout
        // applies them.
        resetArrows();
        requestLayout();
    }

    public void setIDirectionEventListener(DirectionEventListener directionListener) {
        this.directionListener = directionListener;
    }

    public JoyStick(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Without attributes the defaults apply; the size values are in dp either way.
        if (null == attrs) {
            repeatInterval = DEFAULT_REPEAT_INTERVAL_MS;
            scale = DEFAULT_SCALE;
            stickWidthPx = DEFAULT_WIDTH_DP;
            stickHeightPx = DEFAULT_HEIGHT_DP;
        } else {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.JoyStick);
            repeatInterval = t.getInt(3, DEFAULT_REPEAT_INTERVAL_MS);
            scale = t.getFloat(0, DEFAULT_SCALE);
            stickWidthPx = t.getInt(2, DEFAULT_WIDTH_DP);
            stickHeightPx = t.getInt(1, DEFAULT_HEIGHT_DP);
            t.recycle();
        }

        DisplayMetrics dmetrics = context.getResources().getDisplayMetrics();
        stickWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stickWidthPx, dmetrics);
        stickHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stickHeightPx, dmetrics);
        handler = new DirectionHandler();
        setClickable(true);
        // The context must be an Activity for this cast. Because inflate with attachToRoot true
        // returns the root, padContainer is this JoyStick itself, so touch coordinates share the
        // origin of centerX and centerY.
        padContainer = (FrameLayout) ((Activity) context).getLayoutInflater().inflate(
                R.layout.view_joystick, this, true);
        pad = (RelativeLayout) padContainer.findViewById(R.id.joystick_pad);
        upArrow = (ImageView) padContainer.findViewById(R.id.joystick_up_press);
        downArrow = (ImageView) padContainer.findViewById(R.id.joystick_down_press);
        leftArrow = (ImageView) padContainer.findViewById(R.id.joystick_left_press);
        rightArrow = (ImageView) padContainer.findViewById(R.id.joystick_right_press);
        resetArrows();

        padContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // There is no break here, so a press brightens and enables the pad and
                        // then runs the same direction logic as a move.
                        pad.setAlpha(1.0f);
                        pad.setEnabled(true);
                    case MotionEvent.ACTION_MOVE:
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        Direction direction = null;
                        // The axis with the larger offset wins; a tie goes to the vertical axis,
                        // and a touch exactly at the centre reads as UP. Example: centre (94, 94)
                        // and touch (150, 100) give dx 56 > dy 6, so RIGHT.
                        if (Math.abs(touchX - centerX) > Math.abs(touchY - centerY)) {
                            if (touchX - centerX > 0) {
                                direction = Direction.RIGHT;
                            } else {
                                direction = Direction.LEFT;
                            }
                        } else {
                            if (touchY - centerY > 0) {
                                direction = Direction.DOWN;
                            } else {
                                direction = Direction.UP;
                            }
                        }

                        // Only a change of direction is reported: first an up for the old
                        // direction, then a down for the new one. On the first touch the old
                        // direction is null, and that up reaches a callback only if a tick or
                        // repeat is still queued.
                        if (currentDirection != direction) {
                            Message msg1 = Message.obtain(handler, DirectionHandler.MSG_UP, currentDirection);
                            handler.sendMessage(msg1);
                            Message msg = Message.obtain(handler, DirectionHandler.MSG_DOWN, direction);
                            handler.sendMessage(msg);
                            currentDirection = direction;
                            upArrow.setVisibility(GONE);
                            downArrow.setVisibility(GONE);
                            leftArrow.setVisibility(GONE);
                            rightArrow.setVisibility(GONE);

                            // Shows only the arrow for the new direction.
                            switch (currentDirection) {
                                case LEFT:
                                    leftArrow.setVisibility(VISIBLE);
                                    break;
                                case RIGHT:
                                    rightArrow.setVisibility(VISIBLE);
                                    break;
                                case UP:
                                    upArrow.setVisibility(VISIBLE);
                                    break;
                                case DOWN:
                                    downArrow.setVisibility(VISIBLE);
                                    break;
                            }
                        }
                        padContainer.invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Sent before resetArrows, because resetArrows sets currentDirection to
                        // null.
                        Message msg1 = Message.obtain(handler, DirectionHandler.MSG_UP, currentDirection);
                        handler.sendMessage(msg1);
                        resetArrows();
                        padContainer.invalidate();
                        break;
                    default:
                        padContainer.invalidate();
                        break;
                } // end of switch


                return true;
            }
        }); // end on touch listener
    }

    public JoyStick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void resetArrows() {
        // Clearing the direction makes the next press count as a change, so it always produces a
        // down message.
        currentDirection = null;
        int extraMargin = 0;
        if (gravity == GRAVITY_RAISED) {
            extraMargin = AppUtils.dp2px(20, getContext());
        }
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(stickWidthPx, stickHeightPx);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin += extraMargin;
        pad.setLayoutParams(layoutParams);
        // The idle pad is dimmed to scale and disabled until the next press.
        pad.setAlpha(scale);
        pad.setEnabled(false);
        upArrow.setVisibility(GONE);
        downArrow.setVisibility(GONE);
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
    }

    /**
     * Turns the down and up messages into timed callbacks. Example: with the default 1000ms
     * interval, a press held for 2.7s gives a start at 0, holds at 500, 1500 and 2500ms, and an
     * end on release. A release after 300ms gives a start and then a tap.
     */
    private class DirectionHandler extends Handler {
        private static final int MSG_DOWN = 0;
        private static final int MSG_UP = 1;

        private static final int MSG_TICK = 2;
        private static final int MSG_REPEAT = 3;

        /**
         * Set on release, so a tick or repeat that is already being handled schedules no further
         * holds.
         */
        private boolean released = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWN:
                    released = false;
                    if (null != directionListener) {
                        directionListener.onDirectionStart((Direction) msg.obj);
                    }
                    // The first hold comes DEFAULT_HOLD_DELAY_MS after the start, unless an up
                    // removes the tick first.
                    sendMessageDelayed(Message.obtain(this, MSG_TICK, msg.obj), DEFAULT_HOLD_DELAY_MS);
                    break;
                case MSG_UP:
                    // A tick still pending means the hold delay has not passed, so the press
                    // counts as a tap.
                    if (hasMessages(MSG_TICK)) {
                        removeMessages(MSG_TICK);
                        if (null != directionListener) {
                            directionListener.onDirectionTap((Direction) msg.obj);
                        }
                    }
                    // A repeat still pending means holds were already sent, so the press ends with
                    // onDirectionEnd.
                    if (hasMessages(MSG_REPEAT)) {
                        removeMessages(MSG_REPEAT);
                        if (null != directionListener) {
                            directionListener.onDirectionEnd((Direction) msg.obj);
                        }
                    }
                    released = true;
                    break;
                case MSG_TICK:
                case MSG_REPEAT:
                    if (!released) {
                        if (null != directionListener) {
                            directionListener.onDirectionHold((Direction) msg.obj);
                        }
                        // Each hold schedules the next one, so holds continue every repeatInterval
                        // until an up removes the queued repeat.
                        sendMessageDelayed(Message.obtain(this, MSG_REPEAT, msg.obj), repeatInterval);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
