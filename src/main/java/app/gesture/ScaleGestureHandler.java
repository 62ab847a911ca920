/*
 * Wraps the platform ScaleGestureDetector to track pinch scale and scale speed. The first event in
 * state 0 resets the scale to 1, builds a detector, reads the touch slop from the view's context
 * and begins. In state 2 the handler activates once the span has moved at least the touch slop
 * from where the pinch started. After activation it ends when fewer than two pointers remain; a
 * final pointer up in any other case fails it.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ScaleGestureHandler extends GestureHandler<ScaleGestureHandler> {

    private float touchSlop;
    private float startSpan;

    public ScaleGestureHandler() {
        setShouldCancelWhenOutside(false);
    }

    @Override
    protected void reset() {
        detector = null;
        scaleSpeed = 0;
        scale = 1;

    }

    private ScaleGestureDetector detector;
    private double scaleSpeed;
    private double scale;

    private ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            double prevSpanRatio = scale;
            // Scale is the running product of the factor from each event. Example: factors 1.1 and
            // then 1.2 give 1.32.
            scale *= detector.getScaleFactor();
            final long timeDelta = detector.getTimeDelta();
            if (timeDelta > 0) {
                // Change in scale per millisecond of event time. Skipped when no time has passed.
                scaleSpeed = (scale - prevSpanRatio) / timeDelta;
            }

            // The slop is compared with the change in span, not with scale. Example: with a slop
            // of 16 px and a start span of 200, the handler activates at 216 or at 184.
            if (Math.abs(startSpan - detector.getCurrentSpan()) >= touchSlop
                    && getState() == 2) {
                activate();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    public float getFocusX() {
        return detector == null ? Float.NaN : detector.getFocusX();
    }

    public float getFocusY() {
        return detector == null ? Float.NaN : detector.getFocusY();
    }

    public double getScale() {
        return scale;
    }

    public double getScaleSpeed() {
        return scaleSpeed;
    }

    @Override
    protected void onTouchEvent(MotionEvent e) {
        if (getState() == 0) {
            final Context ctx = getView().getContext();
            scaleSpeed = 0;
            scale = 1;
            detector = new ScaleGestureDetector(ctx, listener);
            final ViewConfiguration configuration = ViewConfiguration.get(ctx);
            touchSlop = configuration.getScaledTouchSlop();
            begin();
        }

        if (detector != null) {
            detector.onTouchEvent(e);
        }

        final int pointerCount = e.getPointerCount();
        final int action = e.getActionMasked();
        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // the pointer going up is still counted in this event
        final int activePointers = pointerCount - (pointerUp ? 1 : 0);


        // getState() is read again here, so an activation during this event's onScale counts.
        if (getState() == 4 && activePointers < 2) {
            end();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            fail();
        }
    }

}
