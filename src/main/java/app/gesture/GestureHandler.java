package app.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the gesture handlers: the state of one recognition on a view, fed with that view's
 * touch events. A recognition goes from undetermined (0) through began (2) and active (4) to end
 * (5), or stops at failed (1) or cancelled (3); the next ACTION_DOWN starts a new one.
 */
public abstract class GestureHandler<T extends GestureHandler<T>> {

    public static final int STATE_UNDETERMINED = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_BEGAN = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_END = 5;

    private int state = STATE_UNDETERMINED;
    private View view;
    private boolean shouldCancelWhenOutside;

    /**
     * When set, a pointer leaving the view's bounds cancels a recognition under way.
     */
    @SuppressWarnings("unchecked")
    public T setShouldCancelWhenOutside(boolean shouldCancelWhenOutside) {
        this.shouldCancelWhenOutside = shouldCancelWhenOutside;
        return (T) this;
    }

    public int getState() {
        return state;
    }

    public View getView() {
        return view;
    }

    /**
     * Hands one touch event of the view (in its coordinates) to the handler.
     */
    public void handle(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isFinished()) {
            state = STATE_UNDETERMINED;
            reset();
        }
        this.view = view;
        if (shouldCancelWhenOutside && (state == STATE_BEGAN || state == STATE_ACTIVE)
                && (event.getX() < 0 || event.getY() < 0 || event.getX() > view.getWidth() || event.getY() > view.getHeight())) {
            cancelPending();
            state = STATE_CANCELLED;
            return;
        }
        onTouchEvent(event);
    }

    protected abstract void onTouchEvent(MotionEvent event);

    /**
     * Clears what the previous recognition left, before a new one starts.
     */
    protected void reset() {
    }

    /**
     * Drops the work still pending when the recognition is cancelled.
     */
    protected void cancelPending() {
    }

    public void begin() {
        if (state == STATE_UNDETERMINED) {
            state = STATE_BEGAN;
        }
    }

    public void activate() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = STATE_ACTIVE;
        }
    }

    public void end() {
        if (state == STATE_BEGAN || state == STATE_ACTIVE) {
            state = STATE_END;
        }
    }

    public void fail() {
        if (!isFinished()) {
            state = STATE_FAILED;
        }
    }

    private boolean isFinished() {
        return state == STATE_FAILED || state == STATE_CANCELLED || state == STATE_END;
    }
}
