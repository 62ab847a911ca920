package app.gesture;

import android.view.MotionEvent;

/**
 * Screen position of the pointers that stay down through an event: the one lifting in an
 * ACTION_POINTER_UP no longer counts.
 */
final class GestureUtils {

    private GestureUtils() {
    }

    /**
     * @param averageTouches true: the mean x of those pointers; false: the x of the last one
     */
    static float getLastPointerX(MotionEvent event, boolean averageTouches) {
        return getLastPointer(event, averageTouches, true);
    }

    static float getLastPointerY(MotionEvent event, boolean averageTouches) {
        return getLastPointer(event, averageTouches, false);
    }

    private static float getLastPointer(MotionEvent event, boolean averageTouches, boolean x) {
        // The event's own coordinates are the view's; the offset turns them into raw ones.
        float offset = x ? event.getRawX() - event.getX() : event.getRawY() - event.getY();
        int lifting = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        if (!averageTouches) {
            int last = event.getPointerCount() - 1;
            if (last == lifting) {
                last--;
            }
            return (x ? event.getX(last) : event.getY(last)) + offset;
        }
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifting) {
                sum += x ? event.getX(i) : event.getY(i);
                count++;
            }
        }
        return sum / count + offset;
    }
}
