/*
 * Draws a circular download indicator centred in the view: a grey ring with a 12dp radius, a
 * progress arc over the ring that grows clockwise from the top, and a bitmap on top of both.
 * setProgress clamps its value to 0..100, setBitmap replaces the centre image, and each then
 * requests a redraw.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import com.jaltatia.tphome.R;

public class DownloadProgressBar extends View {

    /**
     * Both stroke widths are raw pixels, while the radius is converted from dp.
     */
    private static final int BACKGROUND_STROKE_WIDTH = 2;
    private static final int BACKGROUND_COLOR = Color.GRAY;
    private static final int PROGRESS_STROKE_WIDTH = 4;
    private static final int PROGRESS_COLOR_RES = R.color.theme_highlight_on_bright_bg;
    private static final int RADIUS_DP = 12;

    private int progress;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Bitmap startBitmap;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, @Nullable final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DownloadProgressBar(Context context, @Nullable final AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initResources(context, attributeSet);
        initPaints();
    }

    protected void initResources(final Context ctx, final AttributeSet attributeSet) {
        // Progress starts at 0. The centre image comes from a drawable resource, which must be a
        // BitmapDrawable for the cast to succeed.
        progress = 0;
        startBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.download_start)).getBitmap();
    }

    protected void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(BACKGROUND_STROKE_WIDTH);
        backgroundPaint.setColor(BACKGROUND_COLOR);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(getResources().getColor(PROGRESS_COLOR_RES));
        progressPaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cX = getWidth() / 2;
        int cY = getHeight() / 2;
        int r = AppUtils.dp2px(RADIUS_DP, getContext());
        canvas.drawCircle(cX, cY, r, backgroundPaint);
        drawProgressArc(canvas, cX, cY);
        // Offsets by half the bitmap's size so its centre lands on the view's centre.
        canvas.drawBitmap(startBitmap, getWidth() / 2 - startBitmap.getWidth() / 2, getHeight() / 2 - startBitmap.getHeight() / 2, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawProgressArc(Canvas canvas, int cx, int cy) {
        int r = AppUtils.dp2px(RADIUS_DP, getContext());
        RectF arcRect = new RectF(cx - r, cy - r, cx + r, cy + r);
        // Android angles put 0 at three o'clock and sweep clockwise, so a start of 270 is the top.
        // Integer math truncates: progress 37 sweeps 37 * 360 / 100 = 133 degrees, and 100 closes
        // the full circle.
        canvas.drawArc(arcRect, 270, progress * 360 / 100, false, progressPaint);
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        startBitmap = bitmap;
        invalidate();

    }

    public synchronized void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }
}
