/*
 * Displays a TextView whose background is partly filled by a rounded rectangle sized to a 0–100
 * progress value, with the text drawn on top. The color, corner radii and starting progress come
 * from XML attributes. Progress then changes either at once, through setProgressManually, complete
 * or updateProgress, or gradually through animateProgress, whose ObjectAnimator calls setProgress
 * on each frame. When a format containing %d is set, updates that do not disable animation also
 * rewrite the label with the current percentage.
 */
package com.jaltatia.ipc.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;


import com.jaltatia.tphome.R;

import java.util.Locale;

public class ProgressButton extends TextView {
    private Paint paint;
    private RectF bounds;

    private ObjectAnimator progressAnimator;

    /**
     * Fill color; stays 0 (fully transparent) when the attribute is absent.
     */
    private int activeColor;

    private float cornerRadiusX;
    private float cornerRadiusY;
    /**
     * Percentage of the width to fill; starts at 0 unless the attribute sets it.
     */
    private float progress;

    private String progressFormat;

    public ProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        bounds = new RectF();

        if (null != attrs) {
            readAttributes(context, attrs);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        for (int i = 0; i < arr.length(); i++) {
            int index = arr.getIndex(i);
            // Switches on raw styleable indices, which must follow the attribute order of the
            // ProgressButton declaration.
            switch (index) {
                case 0:
                    activeColor = arr.getColor(index, getResources().getColor(R.color.blue_dark));
                    break;
                case 2:
                    cornerRadiusX = arr.getDimension(index, 5);
                    break;
                case 3:
                    cornerRadiusY = arr.getDimension(index, 5);
                    break;
                case 1:
                    progress = arr.getInt(index, 100);
                    break;
                default:
                    break;
            }
        }
        arr.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (null != progressAnimator) {
            progressAnimator.cancel();
            // Setting the animator to null makes the next animateProgress build a new one.
            progressAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(activeColor);
        // Fill width scales with progress: width 200 at progress 40 gives an 80-pixel rectangle.
        // It is drawn before super.onDraw so the text lies on top.
        bounds.set(0, 0, getWidth() * progress / 100, getHeight());
        canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

        super.onDraw(canvas);
    }

    // Called through reflection by the "progress" ObjectAnimator
    private void setProgress(float progress) {
        updateProgress(progress, false);
    }

    public void setActiveColor(int color) {
        // Takes a color resource id and resolves it, not a color value.
        activeColor = getResources().getColor(color);
        invalidate();
    }

    public void setProgressManually(int p) {
        updateProgress(p, true);
    }

    public boolean setProgressFormat(String format) {
        // Rejects a format without a %d placeholder and keeps the previous format.
        if (!format.contains("%d")) {
            return false;
        }

        progressFormat = format;
        return true;
    }

    public void animateProgress(int progressTo, int duration) {
        // Clamps the target to 0–100 and animates from the current progress, reusing one animator
        // and giving it new start and end values.
        int boundedProgress = Math.max(0, Math.min(100, progressTo));
        if (null == progressAnimator) {
            progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress, boundedProgress);
            progressAnimator.setInterpolator(new LinearInterpolator());
        } else {
            progressAnimator.cancel();
            progressAnimator.setFloatValues(progress, boundedProgress);
        }

        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    public void updateProgress(float newProgress, boolean disableAnimation) {
        // Only the upper bound is clamped here; negative values are kept as they are.
        progress = Math.min(100, newProgress);

        if (disableAnimation) {
            if (null != progressAnimator) {
                progressAnimator.cancel();
            }

            invalidate();
        } else if (!TextUtils.isEmpty(progressFormat)) {
            // Writes the progress truncated to an int into the label: format "%d%%" at 42.7 shows
            // 42%. This branch issues no explicit invalidate.
            setText(String.format(Locale.getDefault(), progressFormat, (int) progress));
        } else {
            invalidate();
        }
    }

    public void complete() {
        // Jumps straight to 100 and cancels any running animation.
        updateProgress(100, true);
    }
}
