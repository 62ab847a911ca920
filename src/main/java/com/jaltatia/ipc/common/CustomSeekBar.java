/*
 * Draws a horizontal stepped slider: the labels in items are spaced evenly along a track, a thumb
 * bitmap sits on the checked item, and the track is coloured with progressColor up to that item
 * and lineColor after it. onMeasure derives itemGap from the width and the thumb size. onDraw
 * places each item centre at leftPadding + thumbRadius + index * itemGap, and touch handling maps
 * an x position back to the nearest index. setItems must be called before the view is measured or
 * drawn, because both read items.size(). When the finger lifts, the listener from
 * setResponseOnTouch receives the checked index and text, so it must be set before the user
 * touches the bar.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.common.util.AppUtils;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class CustomSeekBar extends View {

    private final String TAG = CustomSeekBar.class.getSimpleName();

    private final int defaultColor = R.color.white;
    private final int defaultTextSizeDp = 12;

    private final int lineStrokeWidthDp = 4;
    private final int defaultPaddingDp = 4;
    private final int baselineOffsetDp = 8;

    /**
     * Taken from the measure spec in onMeasure; it sets the right end of the track and of the
     * touch area.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Pixel distance between neighbouring item centres, set in onMeasure.
     */
    private int itemGap;
    private int checkedIndex;
    /**
     * The checkedIndex at ACTION_DOWN, so ACTION_UP can tell whether the drag changed the
     * selection.
     */
    private int pendingIndex;

    private int textSize;
    private int textColor;
    /**
     * Vertical distance from the track centre to the label baseline, computed once in the
     * constructor.
     */
    private int textBaseline;
    private int progressColor;
    private int lineColor;

    /**
     * Refreshed from getPaddingLeft() on each draw and read by updateCheckedFromTouch, so
     * hit-testing before the first draw uses 0.
     */
    private int leftPadding;
    /**
     * Half the thumb bitmap's height; the track centre sits this far below the top padding.
     */
    private int thumbRadius;

    private Paint thumbPaint;
    private Paint textPaint;
    private Paint linePaint;


    private Bitmap thumbBitmap;

    private ArrayList<String> items;

    private OnItemCheckedListener responseListener;

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * Reads items at checkedIndex, so the list must hold at least checkedIndex + 1 entries.
     */
    public String getCheckedText() {
        return items.get(checkedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerY = getPaddingTop() + thumbRadius;

        leftPadding = getPaddingLeft();

        // The coloured part starts 6dp in from the left padding and ends at the checked item's
        // centre.
        int minX = leftPadding + AppUtils.dp2px(6, getContext());
        int maxX = leftPadding + thumbRadius + checkedIndex * itemGap;

        linePaint.setColor(progressColor);
        if (checkedIndex < items.size()) {
            canvas.drawLine(minX, centerY, maxX, centerY, linePaint);
        }

        linePaint.setAlpha(255);
        // The rest of the track runs from the checked centre to 6dp short of the right padding, in
        // lineColor.
        linePaint.setColor(lineColor);
        canvas.drawLine(leftPadding + thumbRadius + checkedIndex * itemGap, centerY, viewWidth - getPaddingRight() - AppUtils.dp2px(6, getContext()), centerY, linePaint);

        // Each label is centred on its item using the width of its ink bounds and drawn
        // textBaseline below the track. Example: with itemGap 90, thumbRadius 20 and no padding, a
        // label 30px wide for item 2 starts at x = 20 + 180 - 15 = 185.
        for (int i = 0; i < items.size(); i++) {
            canvas.drawText(items.get(i),
                    leftPadding + thumbRadius + itemGap * i - CustomSeekBar.measureTextWidth(items.get(i), textPaint) / 2,
                    centerY + textBaseline, textPaint);
        }

        if (checkedIndex < items.size()) {
            // The bitmap's left edge is placed thumbRadius before the item centre, so a thumb as
            // wide as it is tall sits centred on the item.
            canvas.drawBitmap(thumbBitmap, leftPadding + checkedIndex * itemGap,
                    centerY - thumbRadius, thumbPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is taken from the spec whatever its mode, so the view fills the space it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.viewWidth = width;
        this.viewHeight = height;

        setMeasuredDimension(viewWidth, viewHeight);

        // The span between the first and last centres is split into items.size() - 1 gaps, and
        // max(1, ...) keeps a list of one or zero items from dividing by zero. Example: width 400,
        // no padding, thumbRadius 20 and 5 items give (400 - 40) / 4 = 90, so the centres fall at
        // 20, 110, 200, 290 and 380.
        itemGap = (viewWidth - getPaddingLeft() - getPaddingRight() - thumbRadius * 2) / Math.max(1, items.size() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pendingIndex = checkedIndex;
                updateCheckedFromTouch((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Notifies when the lift point is on the bar, or when the lift is off the bar but
                // the drag still changed the selection.
                if (updateCheckedFromTouch((int) event.getX(), (int) event.getY()) || checkedIndex != pendingIndex) {
                    responseListener.onItemChecked(checkedIndex, items.get(checkedIndex));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateCheckedFromTouch((int) event.getX(), (int) event.getY());
            default:
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setChecked(int checkedIndex) {
        // Clamps the index into 0..items.size() - 1; with an empty list the result is -1.
        this.checkedIndex = Math.max(checkedIndex, 0);
        this.checkedIndex = Math.min(this.checkedIndex, items.size() - 1);
        invalidate();
    }

    public void setResponseOnTouch(OnItemCheckedListener listener) {
        this.responseListener = listener;
    }

    public CustomSeekBar(Context context) {
        this(context, null, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        final int count = a.length();
        // Only attributes present in the XML are visited; any colour or size left out keeps the
        // default assigned here.
        progressColor = getResources().getColor(defaultColor);
        textColor = getResources().getColor(defaultColor);
        lineColor = getResources().getColor(defaultColor);
        textSize = AppUtils.dp2px(this.defaultTextSizeDp, getContext());
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                case 0:
                    progressColor = a.getColor(attr, getResources().getColor(R.color.white));
                    break;
                case 1:
                    textColor = a.getColor(attr, getResources().getColor(R.color.white));
                    break;
                case 2:
                    textSize = a.getDimensionPixelOffset(attr, AppUtils.dp2px(
                            this.defaultTextSizeDp, getContext()));
                    break;
                case 3:
                    lineColor = a.getColor(attr, getResources().getColor(R.color.white));
                    break;
            }
        }
        a.recycle();

        // A new bar starts on the first item.
        checkedIndex = pendingIndex = 0;

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_setting_seekbar_circle);
        // thumbRadius comes from the decoded bitmap, so it must be set before textBaseline is
        // computed from it.
        thumbRadius = thumbBitmap.getHeight() / 2;

        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(AppUtils.dp2px(this.lineStrokeWidthDp, getContext()));
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.DITHER_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.textSize);
        textPaint.setColor(this.textColor);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // fontMetrics.top is negative, because it lies above the baseline. Subtracting it places
        // the top of the tallest glyph thumbRadius + 8dp below the track centre, which is 8dp
        // under the thumb's bottom edge.
        textBaseline = (int) (thumbRadius + AppUtils.dp2px(baselineOffsetDp, getContext()) - fontMetrics.top);

        thumbPaint = new Paint(Paint.DITHER_FLAG);
        thumbPaint.setAntiAlias(true);
    }

    /**
     * Uses getTextBounds, so the result is the width of the ink bounds and not the advance width;
     * a null paint or empty text gives 0.
     */
    public static int measureTextWidth(String text, Paint paint) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        } else {
            Rect bound = new Rect();
            paint.getTextBounds(text, 0, text.length(), bound);
            return bound.width();
        }
    }

    // Selects the item under the touch point; returns true if the touch hit the bar
    private boolean updateCheckedFromTouch(int touchX, int touchY) {
        // The main hit area runs from the first item centre to the last.
        int minX = leftPadding + thumbRadius;
        int maxX = viewWidth - getPaddingRight() - thumbRadius;

        // Accepts only touches whose y lies within thumbRadius of the track centre, which is the
        // height of the thumb.
        if (Math.abs(touchY - thumbRadius - getPaddingTop()) <= thumbRadius) {

            if (touchX >= minX && touchX <= maxX) {
                // Adding half a gap before the integer division rounds to the nearest item.
                // Example: minX 20, itemGap 90 and touchX 160 give (140 + 45) / 90 = 2, because
                // the centre at 200 is closer than the one at 110.
                checkedIndex = (touchX - minX + itemGap / 2) / itemGap;
                invalidate();
                return true;
            }

            // A touch on the left cap, before the first centre, selects the first item.
            if (touchX >= leftPadding && touchX <= leftPadding + thumbRadius) {
                checkedIndex = 0;
                invalidate();
                return true;
            }

            // A touch on the right cap, past the last centre, selects the last item.
            if (touchX > maxX && touchX <= viewWidth - getPaddingRight()) {
                checkedIndex = items.size() - 1;
                invalidate();
                return true;
            }
        }
        return false;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int index, String item);
    }
}
