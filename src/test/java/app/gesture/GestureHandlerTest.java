/*
 * Feeds synthetic MotionEvents to gesture handlers on a 200 by 200 view and checks their states. A
 * tap ends on release within its move slop and fails when it drifts past the slop or is held past
 * the long-press timeout. A rotation turns active once two fingers turn far enough.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {
    private View view;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
    }

    /**
     * A single pointer with down time and event time both 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * A two-pointer event with pointer ids 0 and 1 at the given points.
     */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        return MotionEvent.obtain(0, 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tapInPlaceEnds() {
        TapGestureHandler tap = new TapGestureHandler().setMoveSlop(10);
        tap.handle(view, touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A 2 px drift stays inside the 10 px slop.
        tap.handle(view, touch(MotionEvent.ACTION_UP, 52, 50));
        assertEquals(GestureHandler.STATE_END, tap.getState());
    }

    @Test
    public void tapDriftingPastSlopFails() {
        TapGestureHandler tap = new TapGestureHandler().setMoveSlop(10);
        tap.handle(view, touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A 15 px move passes the 10 px slop, so the tap fails before any release.
        tap.handle(view, touch(MotionEvent.ACTION_MOVE, 65, 50));
        assertEquals(GestureHandler.STATE_FAILED, tap.getState());
    }

    @Test
    public void pressHeldPastLongPressTimeoutFails() {
        TapGestureHandler tap = new TapGestureHandler().setLongPressTimeout(300);
        tap.handle(view, touch(MotionEvent.ACTION_DOWN, 50, 50));
        // Advancing the main looper 400 ms runs the 300 ms long-press timeout while the finger is
        // still down.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(GestureHandler.STATE_FAILED, tap.getState());
    }

    @Test
    public void twoFingersTurningPastFiveDegreesActivateRotation() {
        RotationGestureHandler rotation = new RotationGestureHandler();
        rotation.handle(view, touch(MotionEvent.ACTION_DOWN, 50, 100));
        // The pointer index 1 is shifted into the action, marking the second finger as the one
        // going down.
        rotation.handle(view, twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100));
        // The line between the fingers turns by about 1.7 degrees (3 over 100), below five, so the
        // state stays BEGAN.
        rotation.handle(view, twoFingers(MotionEvent.ACTION_MOVE, 50, 100, 150, 97));
        assertEquals(GestureHandler.STATE_BEGAN, rotation.getState());
        // The turn is now about 8.5 degrees (15 over 100), past five, so the state becomes ACTIVE.
        rotation.handle(view, twoFingers(MotionEvent.ACTION_MOVE, 50, 100, 150, 85));
        assertEquals(GestureHandler.STATE_ACTIVE, rotation.getState());
    }
}
