/*
 * A ViewPager that tells a listener whether refresh should be allowed while the pager handles
 * touches. After normal touch handling, refresh is turned off while the pager consumes a gesture.
 * It is turned back on when the pager ignores an event or the finger lifts. With no listener set,
 * it behaves as a plain ViewPager.
 */
package com.jaltatia.ipc.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ChartViewPager extends ViewPager {

    private RefreshEnableListener refreshEnableListener;

    interface RefreshEnableListener {
        void setRefreshEnabled(boolean enable);
    }

    public ChartViewPager(Context context) {
        super(context);
    }

    public ChartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        if (refreshEnableListener != null) {
            // ACTION_UP re-enables refresh even when the pager consumed the event, so refresh
            // comes back when a swipe ends.
            if (!result || event.getAction() == MotionEvent.ACTION_UP) {
                refreshEnableListener.setRefreshEnabled(true);
            } else {
                refreshEnableListener.setRefreshEnabled(false);
            }
        }
        return result;
    }

    public void setRefreshEnableListener(RefreshEnableListener refreshEnableListener) {
        this.refreshEnableListener = refreshEnableListener;
    }
}
