package com.jaltatia.foundation.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the animated progress views. Subclasses read their attributes, make their paints, run
 * their animator and draw the progress; the base draws the optional text where the subclass puts
 * it, and starts the animation on attach when autoStart is set.
 */
public abstract class ProgressBar extends View {

    protected boolean autoStart = true;
    protected int textColor;
    protected int textSize;
    protected Paint paint;
    protected Paint textPaint;
    protected ValueAnimator animator;

    private String text;

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }

    protected abstract void initAttributes(Context context, AttributeSet attrs);

    protected abstract void initPaints();

    protected abstract void startProgressAnimation();

    protected abstract void drawProgress(Canvas canvas);

    /**
     * @return x and y (baseline) of the text
     */
    protected abstract float[] calculateTextPosition(float fullTextWidth, float fullTextHeight);

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startProgressAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float[] position = calculateTextPosition(textPaint.measureText(text), metrics.descent - metrics.ascent);
            canvas.drawText(text, position[0], position[1], textPaint);
        }
    }
}
