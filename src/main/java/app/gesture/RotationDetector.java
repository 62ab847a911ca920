/*
 * Tracks the angle of the line between the first pointer down and the next pointer down, and
 * reports it to a listener. A second pointer going down starts a rotation. Each move then
 * recomputes the midpoint and the change in angle since the last event. Lifting either tracked
 * pointer, or the last pointer, ends the rotation. The listener reads the results through the
 * getters while its callbacks run.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotationDetector {
    private RotationListener listener;

    // ids of the two pointers that define the rotation
    private int[] pointerIds = new int[2];


    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    /**
     * True between onRotateBegin and onRotateEnd, so a rotation cannot begin twice or end twice.
     */
    private boolean inProgress;

    /**
     * Both pointers are found by id, because their indices can change between events. The angle is
     * negated from atan2, and the delta is the previous angle minus the new one. As a result, the
     * delta is positive when the line turns clockwise on screen.
     */
    private void updateState(MotionEvent event) {
        prevEventTime = eventTime;
        this.eventTime = event.getEventTime();
        final int index2 = event.findPointerIndex(pointerIds[0]);
        final int index3 = event.findPointerIndex(pointerIds[1]);

        float x1 = event.getX(index2);
        float y1 = event.getY(index2);
        float x2 = event.getX(index3);
        float y2 = event.getY(index3);

        focusX = (x1 + x2) * .5f;
        focusY = (y1 + y2) * .5f;

        double angle = -Math.atan2(y2 - y1, x2 - x1);
        // NaN marks the first sample after a begin, so the first delta is zero.
        if (Double.isNaN(this.prevAngle)) {
            deltaAngle = 0;
        } else {
            deltaAngle = prevAngle - angle;
        }
        prevAngle = angle;

        // bring the delta into the range of half a turn around zero
        if (deltaAngle > Math.PI) {
            deltaAngle = deltaAngle - (Math.PI);
        } else if (deltaAngle < -Math.PI) {
            deltaAngle = deltaAngle + (Math.PI);
        }

        // Folds the delta into a quarter turn either way, so the line is treated as having no
        // direction. Example: a delta of 2.0 radians becomes 2.0 − π, about −1.14.
        if (deltaAngle > Math.PI / 2.0f) {
            deltaAngle = deltaAngle - (Math.PI);
        } else if (deltaAngle < -Math.PI / 2.0f) {
            deltaAngle = deltaAngle + (Math.PI);
        }
    }

    private void endRotation() {
        if (inProgress) {
            inProgress = false;
            if (listener != null) {
                listener.onRotateEnd(this);
            }
        }
    }

    /**
     * Always returns true. ACTION_DOWN records the first pointer, and further pointer-down events
     * are ignored while a rotation runs.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!inProgress) {
                    int p = event.getActionIndex();
                    pointerIds[1] = event.getPointerId(p);
                    inProgress = true;
                    prevEventTime = event.getEventTime();
                    prevAngle = Double.NaN;
                    updateState(event);
                    if (listener != null) {
                        listener.onRotateBegin(this);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!inProgress) {
                    break;
                }
                updateState(event);
                if (listener != null) {
                    listener.onRotate(this);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (inProgress) {
                    int p = event.getActionIndex();
                    int pointerId = event.getPointerId(p);
                    // Lifting an untracked third pointer leaves the rotation running.
                    if (pointerId == pointerIds[0] || pointerId == pointerIds[1]) {
                        endRotation();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                endRotation();
                break;

            // A new gesture clears a running rotation without calling onRotateEnd, and forgets the
            // second pointer.
            case MotionEvent.ACTION_DOWN: {
                inProgress = false;
                pointerIds[0] = event.getPointerId(event.getActionIndex());
                pointerIds[1] = -1;
                break;
            }
        }
        return true;
    }

    private long prevEventTime;
    private long eventTime;

    private double prevAngle;
    private float focusX;
    private float focusY;

    private double deltaAngle;

    public double getDeltaAngle() {
        return deltaAngle;
    }

    /**
     * Milliseconds between the two most recent samples, taken from the event times.
     */
    public long getTimeDelta() {
        return eventTime - prevEventTime;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }


    /**
     * The detector does not read the return values of onRotate or onRotateBegin.
     */
    public interface RotationListener {

        /**
         * Called on each move while a rotation is in progress.
         */
        boolean onRotate(RotationDetector detector);

        /**
         * Called when a second pointer goes down and a rotation starts.
         */
        boolean onRotateBegin(RotationDetector detector);


        /**
         * Called when one of the tracked pointers goes up.
         */
        void onRotateEnd(RotationDetector detector);

    }

}
