/*
 * Drives a 400 by 400 JoyStick with touches and records its direction callbacks in order. The axis
 * with the larger offset picks the direction. A release 100 ms after the press gives start then
 * tap, with no end, while a press held 1200 ms gives start, hold and, on release, end.
 */
package com.jaltatia.ipc.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoyStickTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void theDominantAxisGivesTheDirectionAndAQuickReleaseIsATapWhileALongOneHolds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        JoyStick stick = new JoyStick(activity);
        activity.setContentView(stick);
        stick.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        stick.layout(0, 0, 400, 400);
        stick.setIDirectionEventListener(new JoyStick.DirectionEventListener() {
            public void onDirectionStart(JoyStick.Direction d) { events.add("start " + d); }
            public void onDirectionTap(JoyStick.Direction d) { events.add("tap " + d); }
            public void onDirectionHold(JoyStick.Direction d) { events.add("hold " + d); }
            public void onDirectionEnd(JoyStick.Direction d) { events.add("end " + d); }
        });

        // From the middle of the view, (390, 250) is 190 right and 50 down, so the horizontal axis
        // wins: RIGHT, released after 100 ms.
        touch(stick, MotionEvent.ACTION_DOWN, 390, 250, 100);
        touch(stick, MotionEvent.ACTION_UP, 390, 250, 0);
        // (220, 10) is 20 right and 190 up from the middle, so UP; the 1200 ms wait before release
        // lets the hold fire.
        touch(stick, MotionEvent.ACTION_DOWN, 220, 10, 1200);
        touch(stick, MotionEvent.ACTION_UP, 220, 10, 0);

        assertEquals("[start RIGHT, tap RIGHT, start UP, hold UP, end UP]", events.toString());
    }

    /**
     * Dispatches one touch, then advances the main looper by thenMillis so any timed callbacks due
     * in that span run.
     */
    private static void touch(View view, int action, float x, float y, long thenMillis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }
}
