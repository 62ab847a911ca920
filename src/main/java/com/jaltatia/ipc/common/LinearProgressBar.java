/*
 * Draws an indeterminate progress indicator: three slanted bars whose opacity pulses in a
 * staggered wave, with optional text below them. initAttributes reads colors and dimensions from
 * XML, and initPaints builds the bar and text paints from those values. startProgressAnimation
 * drives a repeating 0–40 value, and its update listener rewrites barAlphas and requests a redraw.
 * drawProgress then paints each bar with its stored alpha, and calculateTextPosition centers the
 * text under the bars.
 */
package com.jaltatia.ipc.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;


import com.jaltatia.foundation.dialog.ProgressBar;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinearProgressBar extends ProgressBar {
    private static final String LOG_TAG = LinearProgressBar.class.getSimpleName();

    /**
     * Timeline units: one cycle spans CYCLE_LENGTH = 40 units, split into five segments of
     * SEGMENT_LENGTH = 8, and each bar lags the previous one by one segment.
     */
    private static final int BAR_COUNT = 3;
    private static final int SEGMENT_LENGTH = 8;
    private static final int CYCLE_LENGTH = 40;

    private static final int DEFAULT_PATTERN_STROKE = 5;

    private int barColor;
    private float patternOffset;
    private float patternHeight;
    private float patternSpace;

    private float textMarginTop;

    /**
     * Current alpha (0–255) for each bar, indexed by bar position; the animator listener writes it
     * and drawBars reads it.
     */
    private List<Integer> barAlphas;
    /**
     * Alpha ramps for each segment: segment 0 fades in from 0 to 255, segment 1 holds 255, segment
     * 2 fades out from 255 to 0, and segments 3 and 4 stay hidden, so each bar is visible for
     * three fifths of a cycle.
     */
    private int[] alphaStart = { 0, 255, 255, 0, 0 };
    private int[] alphaEnd = { 255, 255, 0, 0, 0 };

    public LinearProgressBar(Context context) {
        this(context, null);
    }

    public LinearProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // Starts all three bars fully transparent, so nothing shows until the first animation
        // update.
        barAlphas = new ArrayList<>(BAR_COUNT);
        Collections.addAll(barAlphas, 0, 0, 0);

        // attrs
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LinearProgressBar);
        // These defaults are set before the loop because the loop only visits attributes present
        // in the XML; patternOffset, patternSpace and textMarginTop stay 0 when their attributes
        // are absent.
        barColor = getResources().getColor(R.color.theme_highlight_on_bright_bg);
        patternHeight = getResources().getDimension(R.dimen.linear_progress_default_pattern_height);
        // Switches on raw styleable indices rather than R.styleable constants, so these numbers
        // must match the attribute order of the LinearProgressBar declaration.
        for (int i = 0; i < arr.length(); i++) {
            int index = arr.getIndex(i);
            switch (index) {
                case 0:
                    autoStart = arr.getBoolean(index, true);
                    break;
                case 5:
                    barColor = arr.getColor(index, getResources().getColor(R.color.theme_highlight_on_bright_bg));
                    break;
                case 7:
                    patternOffset = arr.getDimension(index, getResources().getDimension(R.dimen.linear_progress_default_pattern_offset));
                    break;
                case 6:
                    patternHeight = arr.getDimension(index, getResources().getDimension(R.dimen.linear_progress_default_pattern_height));
                    break;
                case 8:
                    patternSpace = arr.getDimension(index, getResources().getDimension(R.dimen.linear_progress_default_pattern_space));
                    break;
                case 3:
                    textMarginTop = arr.getDimension(index, getResources().getDimension(R.dimen.linear_progress_default_text_margin_top));
                    break;
                case 2:
                    textColor = arr.getColor(index, Color.parseColor("#FFFFFF"));
                    break;
                case 4:
                    float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics());
                    textSize = (int) arr.getDimension(index, defaultTextSize);
                    break;
                default:
                    break;
            }
        }
        arr.recycle();
    }

    @Override
    protected void initPaints() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStrokeWidth(0);
    }

    @Override
    protected void startProgressAnimation() {
        // Reuses an existing animator and restarts it only if it has stopped, so repeated calls do
        // not add more update listeners.
        if (animator != null) {
            if (!animator.isRunning()) {
                animator.start();
            }
        } else {
            animator = ValueAnimator.ofFloat(0, CYCLE_LENGTH);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    for (int i = 0; i < BAR_COUNT; i++) {
                        // Shifts each bar back by i segments and wraps the result into 0–39;
                        // adding CYCLE_LENGTH keeps it non-negative, and val = 40 wraps to 0.
                        // Example: val = 12 gives bar 0 x = 12 (segment 1, alpha 255), bar 1 x = 4
                        // (segment 0, ratio 0.5, alpha 127) and bar 2 x = 36 (segment 4, alpha 0).
                        int x = (CYCLE_LENGTH + (int) val - i * SEGMENT_LENGTH) % CYCLE_LENGTH;
                        int section = x / SEGMENT_LENGTH;
                        float ratio = (x % SEGMENT_LENGTH) / (float) SEGMENT_LENGTH;
                        // Interpolates linearly between the segment's start and end alpha; section
                        // is always 0–4, so it stays inside the five-entry tables.
                        int alpha = (int) (ratio * (alphaEnd[section] - alphaStart[section]) + alphaStart[section]);
                        barAlphas.set(i, alpha);
                    }
                    invalidate();
                }
            });

            // One 40-unit cycle lasts 2 s with a linear interpolator, so each segment, and each
            // bar's lag, is 400 ms; the animation repeats until it is cancelled.
            animator.setDuration(2000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    private synchronized void drawBars(Canvas canvas) {
        // Width left for the bars after padding, the slant offset and the gaps between bars.
        // Example: width 300, no padding, offset 10 and space 5 give 280, so each bar is about
        // 93.3 wide.
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - patternOffset - patternSpace * (BAR_COUNT - 1);
        float barWidth = availableWidth / BAR_COUNT;

        for (int i = 0; i < BAR_COUNT; i++) {
            paint.setAlpha(barAlphas.get(i));

            // Each bar is a parallelogram whose bottom edge sits patternOffset to the left of its
            // top edge, which is why bar 0 starts offset pixels in. In the example above, bar 2
            // starts at about 206.7 and its top-right corner lands at 300.
            float left = getPaddingLeft() + patternOffset + i * barWidth + i * patternSpace;
            Path path = new Path();
            path.moveTo(left, getPaddingTop());
            path.lineTo(left - patternOffset, getPaddingTop() + patternHeight);
            path.lineTo(left - patternOffset + barWidth, getPaddingTop() + patternHeight);
            path.lineTo(left + barWidth, getPaddingTop());
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        drawBars(canvas);
    }

    @Override
    protected float[] calculateTextPosition(float fullTextWidth, float fullTextHeight) {
        // Centers the text horizontally (getWidth() / 2 is integer division) and places it
        // textMarginTop below the bottom of the bars.
        float x = getWidth() / 2 - fullTextWidth / 2;
        float y = getPaddingTop() + patternHeight + textMarginTop;

        return new float[] { x, y };
    }
}
