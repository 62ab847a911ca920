/*
 * A ViewAnimator that rewrites window-state-change accessibility events. For those events it
 * speaks the date last passed to setDateMillis, formatted with weekday, date and year. All other
 * events go to the default handling.
 */
package com.jaltatia.datepickerlibrary.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
    /**
     * Is 0 until setDateMillis is called, so the announcement falls on the epoch date.
     */
    private long dateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Text added by children is dropped; returning true reports the event as populated
            // without passing it to the children.
            event.getText().clear();
            String timeFormat = DateUtils.formatDateTime(getContext(), dateMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(timeFormat);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }
}
