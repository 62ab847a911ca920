/*
 * The wheel's whole position is one pixel count, scrollOffset. Drag events change it directly; on
 * release, a Scroller animates it to a multiple of itemHeight, frame by frame through
 * computeScroll. When the Scroller finishes, onScrollStopped turns the offset into a data index,
 * stores it as the selection and tells the OnItemSelectedListener. onDraw lays out only the steps
 * around the middle from that offset, and dataIndex maps those steps to items, wrapping when
 * cyclic. clampOffset keeps a non-cyclic wheel between its first and last item.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items that turns by dragging or flinging and stops with one item in the middle
 * between the two indicator lines: that item is the selected one. A cyclic wheel wraps around.
 */
public class WheelPicker extends View {
    /**
     * Sets the measured height to five item heights plus padding.
     */
    private static final int VISIBLE_ITEM_COUNT = 5;

    /**
     * Raw List; items are shown through String.valueOf.
     */
    private List data = new ArrayList();
    /**
     * Changed only when a scroll stops or by the setters, so during a drag it lags behind
     * scrollOffset.
     */
    private int selectedItemPosition;
    private boolean cyclic;
    private String unitText;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp in pixels, truncated. Every snapped offset and every drawn step is a multiple of it.
     */
    private final int itemHeight;
    private final int textColor = Color.parseColor("#61000000");
    private final int selectedTextColor = Color.parseColor("#DE000000");

    /**
     * Pixels turned: item k is in the middle when scrollOffset is k * itemHeight.
     */
    private int scrollOffset;
    /**
     * The Y of the last touch event; each move adds only the difference since then.
     */
    private float lastTouchY;
    private final Scroller scroller;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(Color.parseColor("#1F000000"));
        indicatorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        // Keeps the old selection if it still fits and clamps it otherwise: position 30 with 24
        // items becomes 23, and an empty list gives 0.
        selectedItemPosition = Math.max(0, Math.min(selectedItemPosition, this.data.size() - 1));
        scrollOffset = selectedItemPosition * itemHeight;
        // Layout is requested because the measured width depends on the widest item.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text drawn after the middle item, such as a unit.
     */
    public void setUnitText(String unitText) {
        this.unitText = unitText;
        // The measured width includes room for the unit.
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Turns the wheel to that item at once; the listener is not called.
     */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        // Stops any running fling or snap so computeScroll does not move the wheel away again.
        scroller.forceFinished(true);
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = selectedItemPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        // Width of the widest item text.
        for (Object item : data) {
            width = Math.max(width, (int) paint.measureText(String.valueOf(item)));
        }
        if (unitText != null) {
            // The unit and its gap are added on both sides, so the centered item can have the unit
            // at its right and still stay in the middle of the view.
            width += 2 * ((int) Math.ceil(paint.measureText(unitText)) + (int) Math.ceil(itemHeight / 8f));
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Step k is drawn at y = centerY + k * itemHeight - scrollOffset, so it sits in the middle
        // when scrollOffset equals k * itemHeight.
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        if (!data.isEmpty()) {
            // One extra step on each side covers items that are partly visible at the edges. With
            // itemHeight 40, height 200 (centerY 100) and scrollOffset 80: first = floor(-0.5) - 1
            // = -2 and last = ceil(4.5) + 1 = 6.
            int first = (int) Math.floor((scrollOffset - centerY) / (float) itemHeight) - 1;
            int last = (int) Math.ceil((scrollOffset + centerY) / (float) itemHeight) + 1;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Shifts the baseline so the text's glyph box is centered vertically on y.
            float textOffset = -(metrics.ascent + metrics.descent) / 2;
            for (int k = first; k <= last; k++) {
                int index = dataIndex(k);
                // Steps past the ends of a non-cyclic wheel are left blank.
                if (index < 0) {
                    continue;
                }
                float y = centerY + k * itemHeight - scrollOffset;
                // An item within half a step of the center gets the selected colour, so the colour
                // switches as the item crosses an indicator line.
                paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? selectedTextColor : textColor);
                canvas.drawText(String.valueOf(data.get(index)), centerX, y + textOffset, paint);
            }
            if (unitText != null) {
                paint.setColor(selectedTextColor);
                paint.setTextAlign(Paint.Align.LEFT);
                // The unit's x follows the stored selection's text width, not the width of an item
                // passing the middle during a drag.
                float itemWidth = paint.measureText(String.valueOf(data.get(selectedItemPosition)));
                canvas.drawText(unitText, centerX + itemWidth / 2 + itemHeight / 8f, centerY + textOffset, paint);
                // Restored because the same paint draws the centered items on the next frame.
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, indicatorPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, indicatorPaint);
    }

    /**
     * The data index shown at wheel step k; -1 past the ends of a wheel that is not cyclic.
     */
    private int dataIndex(int k) {
        int size = data.size();
        if (cyclic) {
            // The double modulo keeps negative steps in range: with 24 items, step -1 gives 23 and
            // step 25 gives 1.
            return ((k % size) + size) % size;
        }
        return k >= 0 && k < size ? k : -1;
    }

    private int clampOffset(int offset) {
        if (cyclic) {
            // Unbounded, so a cyclic wheel can turn any distance in either direction.
            return offset;
        }
        // Between item 0 and the last item: with 24 items and itemHeight 40, that is 0 to 920.
        return Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            // Returning false lets the touch go to other views, so an empty or disabled wheel does
            // not react.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent such as a scrolling container from taking over the gesture while
                // the wheel is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (smaller Y) raises the offset, so later items come to the
                // middle.
                scrollOffset = clampOffset(scrollOffset + (int) (lastTouchY - event.getY()));
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because an upward fling has a negative Y velocity
                    // but must raise the offset. For a cyclic wheel the bounds are half of int's
                    // range, which leaves the offset practically free.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0,
                            cyclic ? Integer.MIN_VALUE / 2 : 0,
                            cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight);
                    // The fling's end is moved to the nearest item so the wheel stops with one
                    // item centered.
                    scroller.setFinalY(nearestItemOffset(scroller.getFinalY()));
                } else {
                    // A slow release snaps to the nearest item: offset 95 with itemHeight 40
                    // rounds to step 2, so the scroll runs -15 px to 80. Even a tap with no
                    // movement starts a zero-length scroll, and its end still reaches
                    // onScrollStopped.
                    scroller.startScroll(0, scrollOffset, 0, nearestItemOffset(scrollOffset) - scrollOffset);
                }
                invalidate();
                break;
        }
        return true;
    }

    private int nearestItemOffset(int offset) {
        // Rounds to the nearest step, then clamps, so a non-cyclic wheel never snaps outside its
        // items.
        return clampOffset(Math.round(offset / (float) itemHeight) * itemHeight);
    }

    @Override
    public void computeScroll() {
        // Returns true while the Scroller runs; invalidate then asks for another frame, which
        // calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                // Only the last running frame returns true with isFinished set, and later calls
                // return false, so each scroll is reported once.
                onScrollStopped();
            }
        }
    }

    private void onScrollStopped() {
        // On a cyclic wheel with 24 items, an offset of -40 is step -1, which maps to item 23.
        int position = dataIndex(Math.round(scrollOffset / (float) itemHeight));
        if (position < 0) {
            return;
        }
        selectedItemPosition = position;
        // A cyclic wheel starts again from the chosen item, so the offset stays small.
        scrollOffset = position * itemHeight;
        if (onItemSelectedListener != null) {
            // Called when a drag, fling or snap ends, but not from setSelectedItemPosition.
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * The type WheelPickerApi names for following the wheel's movement.
     */
    public interface OnWheelChangeListener {
    }
}
