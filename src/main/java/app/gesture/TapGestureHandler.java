/*
 * Recognizes one or more taps made with a required number of pointers. It fails on movement past
 * any slop that is set, or when a timer runs out. Each event updates the position of the last
 * pointer. When a pointer is added or lifted, the movement so far is banked and the reference
 * point moves to the new position, so changing fingers does not count as movement. A press in
 * state 0 begins the handler and starts the long-press timer. Each up in state 2 counts a tap,
 * then either activates and ends, or waits for the next tap. All timers share one failing Runnable
 * on a Handler created on first use.
 */
package app.gesture;

import android.os.Handler;
import android.view.MotionEvent;

public class TapGestureHandler extends GestureHandler<TapGestureHandler> {

    // marks a slop that has not been set
    private static float UNSET = Float.MIN_VALUE;


    /**
     * Default time after a press starts before the gesture fails.
     */
    private static final long DEFAULT_TIMEOUT = 500;

    /**
     * Default time allowed between taps.
     */
    private static final long DEFAULT_DELAY = 500;

    /**
     * Default number of taps required by this gesture handler.
     */
    private static final int DEFAULT_TAP_COUNT = 1;

    /**
     * Default number of pointers (fingers) that needs to hit the target view for the gesture to activate.
     */
    private static final int DEFAULT_POINTER_COUNT = 1;

    /**
     * Delay after a press before failing; scheduleTimeout starts it.
     */
    private long longPressTimeout = DEFAULT_TIMEOUT;
    /**
     * Delay after a tap that is not the last one before failing.
     */
    private long tapTimeout = DEFAULT_DELAY;
    private int requiredTaps = DEFAULT_TAP_COUNT;
    private int requiredPointers = DEFAULT_POINTER_COUNT;

    /**
     * Reference point for movement. It moves to the new last pointer whenever a pointer goes down
     * or up.
     */
    private float downX;
    private float downY;

    private float currentX;
    private float currentY;

    /**
     * Movement banked from earlier pointer sets, added into every slop check.
     */
    private float totalDeltaX;
    private float totalDeltaY;


    /**
     * Each slop stays UNSET until its setter runs, and hasMoved skips any unset slop.
     */
    private float slopX = UNSET;
    private float slopY = UNSET;
    private float moveSlopSq = UNSET;

    private Handler handler;

    private int tapCount;

    /**
     * Largest pointer count seen in the gesture, checked against requiredPointers on each tap.
     */
    private int maxPointers = 1;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            fail();
        }
    };

    public TapGestureHandler() {
        super();
        setShouldCancelWhenOutside(true);
    }

    public TapGestureHandler setTapTimeout(long ms) {
        tapTimeout = ms;
        return this;
    }

    public TapGestureHandler setLongPressTimeout(long ms) {
        longPressTimeout = ms;
        return this;
    }

    /**
     * Sets horizontal distance after exceeding which gesture will fail.
     */
    public TapGestureHandler setSlopX(float slopX) {
        this.slopX = slopX;
        return this;
    }

    /**
     * Sets vertical offset after exceeding which gesture will fail.
     */
    public TapGestureHandler setSlopY(float slopY) {
        this.slopY = slopY;
        return this;
    }

    /**
     * Sets number of taps required for this gesture handler to receive TAP action
     * (default is 1).
     */
    public TapGestureHandler setRequiredTaps(int taps) {
        this.requiredTaps = taps;
        return this;
    }

    /**
     * Sets number of pointers (fingers) that needs to hit the target view for the gesture to activate.
     */
    public TapGestureHandler setRequiredPointers(int taps) {
        this.requiredPointers = taps;
        return this;
    }

    @Override
    protected void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void reset() {
        tapCount = 0;
        maxPointers = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stored as a square, so hasMoved compares squared distance and needs no square root. Example:
     * a slop of 10 stores 100.
     */
    public TapGestureHandler setMoveSlop(float slop) {
        moveSlopSq = slop * slop;
        return this;
    }

    @Override
    protected void onTouchEvent(MotionEvent event) {
        final int state = getState();
        final int action = event.getActionMasked();

        // A new gesture starts with no banked movement and uses the first event's raw position as
        // the reference.
        if (state == 0) {
            totalDeltaX = 0;
            totalDeltaY = 0;
            downX = event.getRawX();
            downY = event.getRawY();
        }

        // Example: the reference is at 100 and the finger at 103 when a second finger lands. The 3
        // is banked, and both the reference and the current position jump to the new last pointer.
        if (action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            totalDeltaX += currentX - downX;
            totalDeltaY += currentY - downY;

            currentX = GestureUtils.getLastPointerX(event, true);
            currentY = GestureUtils.getLastPointerY(event, true);
            downX = currentX;
            downY = currentY;
        } else {
            currentX = GestureUtils.getLastPointerX(event, true);
            currentY = GestureUtils.getLastPointerY(event, true);
        }

        if (maxPointers < event.getPointerCount()) {
            maxPointers = event.getPointerCount();
        }

        // Movement is checked first, so an event past a slop fails the handler even on the up that
        // would finish a tap.
        if (hasMoved()) {
            fail();
        } else if (state == 0) {
             // Any event in state 0 restarts the timer, but only ACTION_DOWN begins the handler.
             if (action == MotionEvent.ACTION_DOWN) {
                begin();
            }
            scheduleTimeout();
        } else if (state == 2) {
            if (action == MotionEvent.ACTION_UP) {
                handleTapUp();
            } else if (action == MotionEvent.ACTION_DOWN) {
                scheduleTimeout();
            }
        }
    }

    /**
     * Cancels the pending timer before counting. Example: with two required taps, the first up
     * gives a count of 1 and arms the tap timer. A second up within tapTimeout gives 2 and, if
     * enough pointers were seen, activates and ends.
     */
    private void handleTapUp() {
        if (this.handler == null) {
            this.handler = new Handler();
        } else {
            this.handler.removeCallbacksAndMessages(null);
        }

        tapCount++;
        if (tapCount == requiredTaps && maxPointers >= requiredPointers) {
            activate();
            end();
        } else {
            handler.postDelayed(timeoutTask, tapTimeout);
        }
    }

    /**
     * Displacement is the current offset from the reference plus the banked movement. Each axis is
     * tested against its own slop, then the distance against the move slop. Example: dx 6 and dy 8
     * with a move slop of 9 give 100 > 81, so the pointer has moved.
     */
    private boolean hasMoved() {
        float dx = currentX - downX + totalDeltaX;
        if (slopX != UNSET && Math.abs(dx) > slopX) {
            return true;
        }
        float dy = currentY - downY + totalDeltaY;
        if (slopY != UNSET && Math.abs(dy) > slopY) {
            return true;
        }

        return moveSlopSq != UNSET && dx * dx + dy * dy > moveSlopSq;
    }

    /**
     * Clears any pending timer first, so at most one timeout from these methods is queued at a
     * time.
     */
    private void scheduleTimeout() {
        if (this.handler == null) {
            this.handler = new Handler();
        } else {
            this.handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(timeoutTask, longPressTimeout);
    }

}
