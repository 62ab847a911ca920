/*
 * Turns the rotation detector's callbacks into handler state changes. The first event in state 0
 * resets the totals, creates a new detector and begins. Rotation adds up the detector's deltas and
 * activates in state 2 once its size reaches the threshold. The end of the rotation, or the final
 * pointer up, ends or fails the handler.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotationGestureHandler extends GestureHandler<RotationGestureHandler> {

    private static final double ROTATION_THRESHOLD = 0.08726646259971647; // 5 degrees

    private RotationDetector detector;

    public RotationGestureHandler() {
        setShouldCancelWhenOutside(false);
    }

    private double rotationSpeed;
    private double rotation;

    private RotationDetector.RotationListener listener = new RotationDetector.RotationListener() {
        @Override
        public boolean onRotate(RotationDetector detector) {
            final double prevRotation = rotation;
            // Example: deltas of 0.05 and then 0.04 radians total 0.09, which passes the threshold
            // on the second move.
            rotation += detector.getDeltaAngle();
            final long timeDelta = detector.getTimeDelta();
            if (timeDelta > 0) {
                // Speed is in radians per millisecond. A zero time delta keeps the previous speed.
                rotationSpeed = (rotation - prevRotation) / timeDelta;
            }
            if (Math.abs(rotation) >= ROTATION_THRESHOLD
                    && getState() == 2) {
                activate();
            }
            return true;
        }

        @Override
        public boolean onRotateBegin(RotationDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotationDetector detector) {
            end();
        }
    };

    @Override
    protected void onTouchEvent(MotionEvent event) {
        final int state = getState();
        if (state == 0) {
            rotationSpeed = 0;
            rotation = 0;
            detector = new RotationDetector(listener);
            begin();
        }

        if (detector != null) {
            detector.onTouchEvent(event);
        }

        // state was read before the detector ran, so a rotation ending during that call does not
        // change this choice.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (state == 4) {
                end();
            } else {
                fail();
            }
        }
    }

    @Override
    protected void reset() {
        // With no detector, the focus getters return NaN until the next gesture.
        detector = null;
        rotationSpeed = 0;
        rotation = 0;
    }

    public float getFocusX() {
        return detector == null ? Float.NaN : detector.getFocusX();
    }

    public float getFocusY() {
        return detector == null ? Float.NaN : detector.getFocusY();
    }

    public double getRotation() {
        return rotation;
    }

    public double getRotationSpeed() {
        return rotationSpeed;
    }

}
