/*
 * Draws an indeterminate spinner: a full ring in a faint colour with a 90-degree arc on top, whose
 * start angle a repeating linear animator sweeps from 0 to 360 once per cycle. The base
 * ProgressBar constructor calls initAttributes and then initPaints, so the stroke width and text
 * settings exist before the paints copy them. The animator is built on the first start, which
 * happens on attach when autoStart holds, and it redraws the view on every frame. Any text set on
 * the view is drawn centred in the ring.
 */
package com.jaltatia.foundation.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.jaltatia.foundation.R;

/**
 * Indeterminate round progress: an arc turning round a faint ring, one turn per animation cycle.
 */
public class RoundProgressBar extends ProgressBar {

    /**
     * One full turn of the start angle per cycle, so the arc turns 360 degrees in this many
     * milliseconds.
     */
    private static final int ANIMATION_DURATION_MS = 1000;
    private static final int SWEEP_ANGLE = 90;

    /**
     * Fields set in initAttributes or initPaints must not get initializers here: the base
     * constructor calls those methods before this class's field initializers run, and an
     * initializer would then overwrite the value.
     */
    private Paint ringPaint;
    private float strokeWidth;
    private float startAngle;
    private final RectF arcBounds = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getAnimationDuration() {
        return ANIMATION_DURATION_MS;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // Width in pixels; it is also taken off the arc bounds in drawProgress so the stroke is
        // not clipped at the edges.
        strokeWidth = getResources().getDimension(R.dimen.round_progress_bar_stroke);
        textColor = getResources().getColor(R.color.round_progress_bar_arc);
        textSize = getResources().getDimensionPixelSize(R.dimen.round_progress_bar_text_size);
    }

    @Override
    protected void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.round_progress_bar_arc));

        // The copy keeps the stroke style, round cap, width and anti-aliasing; only the colour
        // differs.
        ringPaint = new Paint(paint);
        ringPaint.setColor(getResources().getColor(R.color.round_progress_bar_ring));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void startProgressAnimation() {
        // Built once and reused; the base cancels it on detach, and a cancelled animator is not
        // running, so a later attach starts it again.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // ofFloat animates a float, so the value arrives as a boxed Float.
                    startAngle = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets the default ring size.
        int size = getResources().getDimensionPixelSize(R.dimen.round_progress_bar_size);
        // An exact size from the parent wins and an at-most limit caps the default; for example, a
        // 48 px default under an at-most 40 becomes 40.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawProgress(Canvas canvas) {
        // Side of the arc square: the smaller content dimension minus one stroke width, so half
        // the stroke fits on each side; 100 by 80 content with an 8 px stroke gives 72.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - strokeWidth;
        // Centres the square in the content area; with the numbers above, left is paddingLeft plus
        // 14 and top is paddingTop plus 4.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left, top, left + size, top + size);
        // The ring is drawn first so that the arc lies on top of it.
        canvas.drawArc(arcBounds, 0, 360, false, ringPaint);
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, paint);
    }

    /**
     * The baseline puts the text's vertical middle at the view's centre, ignoring padding; a
     * height of 100, a text height of 20 and a descent of 4 give a baseline of 56.
     */
    @Override
    protected float[] calculateTextPosition(float fullTextWidth, float fullTextHeight) {
        // Centred inside the ring.
        return new float[]{(getWidth() - fullTextWidth) / 2, (getHeight() + fullTextHeight) / 2 - textPaint.descent()};
    }
}
