/*
 * Draws the aiming overlay over the camera preview: it dims everything outside the framing
 * rectangle that CameraManager reports, then outlines that rectangle in white. When there is no
 * CameraManager or no rectangle yet, nothing is drawn and the preview stays undimmed.
 * drawViewfinder only asks for a redraw, so each call repeats onDraw with whatever rectangle the
 * camera then reports.
 */
package com.jaltatia.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jaltatia.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: the frame to aim the code into, with the rest of the preview
 * dimmed.
 */
public final class ViewfinderView extends View {

    /**
     * ARGB colour: alpha 0x99 (153 of 255) over black, so the preview shows through the mask
     * darkened.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_WIDTH = 4;

    /**
     * One Paint serves both passes, so each pass sets its own style, colour and width before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands tile the view outside the frame without overlap: the full-width strips above
        // and below, and the left and right strips between frame.top and frame.bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(FRAME_WIDTH);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
