/*
 * Checks bar scaling in HistogramView by drawing onto a Canvas subclass that records the height of
 * each drawRect call. With the values 10, 40 and 20, the bars come out at a quarter, the full
 * height and half of the tallest. Showing a second series holding 80 halves the 40 bar and gives
 * 80 the former full height. A negative value draws a zero-height bar.
 */
package com.jaltatia.ipc.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistogramViewTest {

    /** Heights of the bars drawn, in drawing order (first series, then second). */
    private static List<Float> barHeights(HistogramView view) {
        // Only drawRect is overridden, so other drawing calls the view makes are not recorded.
        // Each height is bottom minus top.
        List<Float> heights = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                heights.add(bottom - top);
            }
        });
        return heights;
    }

    @Test
    public void barsScaleToTheLargestVisibleValue() {
        HistogramView view = new HistogramView(RuntimeEnvironment.getApplication());
        view.setColumnNum(3);
        view.setRecInfo(new int[]{10, 40, 20});
        // The layout pass gives the view a 300 by 300 size, so the bars get real heights.
        view.layout(0, 0, 300, 300);

        List<Float> first = barHeights(view);
        float tallest = first.get(1);
        assertTrue(tallest > 0);
        assertEquals(tallest / 4, first.get(0), 0.01f);
        assertEquals(tallest / 2, first.get(2), 0.01f);

        // A shown second series with a larger value takes over the scale of both.
        view.setSecondRectVisible(true);
        view.setSecondRecInfo(new int[]{80, 0, -5});
        List<Float> both = barHeights(view);
        // Drawing order is first series, then second, so indices 0 to 2 are the first series and 3
        // to 5 the second. The 40 bar at index 1 drops to half of the old tallest, the 80 bar at
        // index 3 takes the old tallest, and the -5 bar at index 5 is zero.
        assertEquals(tallest / 2, both.get(1), 0.01f);
        assertEquals(tallest, both.get(3), 0.01f);
        assertEquals(0f, both.get(5), 0.01f);
    }
}
