// Stand-in for the phone's camera (android.hardware.Camera): a Robolectric shadow whose preview frames show the picture held in front of it.
package com.jaltatia.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPhoneCamera {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    /** About 15 frames a second, on the main looper's clock. */
    private static final long FRAME_INTERVAL_MS = 66;

    private static int[] picture;
    private static int pictureWidth;
    private static int pictureHeight;

    @RealObject
    private Camera realCamera;
    private String parameters = "preview-size=640x480;preview-size-values=640x480;preview-format=yuv420sp;"
            + "flash-mode=off;flash-mode-values=off,torch;focus-mode=auto;focus-mode-values=auto,continuous-picture";
    private boolean previewing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** What the camera looks at from now on (null: a blank wall). */
    public static void hold(Bitmap bitmap) {
        if (bitmap == null) {
            picture = null;
            return;
        }
        pictureWidth = bitmap.getWidth();
        pictureHeight = bitmap.getHeight();
        picture = new int[pictureWidth * pictureHeight];
        bitmap.getPixels(picture, 0, pictureWidth, 0, 0, pictureWidth, pictureHeight);
    }

    /**
     * Always gives a camera, whereas Android's Camera.open returns null on a device with no
     * back-facing camera and throws when the camera can't be opened.
     */
    @Implementation
    protected static Camera open() {
        try {
            Constructor<Camera> constructor = Camera.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        try {
            Constructor<Camera.Parameters> constructor = Camera.Parameters.class.getDeclaredConstructor(Camera.class);
            constructor.setAccessible(true);
            Camera.Parameters result = constructor.newInstance(realCamera);
            result.unflatten(parameters);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        parameters = params.flatten();
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) {
    }

    @Implementation
    protected void startPreview() {
        previewing = true;
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only stops the preview, so the camera keeps working afterwards; Android's release frees the
     * camera, and calls made on it after that throw.
     */
    @Implementation
    protected void release() {
        stopPreview();
    }

    @Implementation
    protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
        if (callback == null || !previewing) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previewing) {
                    callback.onPreviewFrame(frame(), realCamera);
                }
            }
        }, FRAME_INTERVAL_MS);
    }

    /** An NV21 frame: the picture scaled into the middle three quarters of the height, on white. */
    private static byte[] frame() {
        // Always 640 by 480 NV21, whatever preview size or format setParameters set, while Android
        // delivers frames in the size and format set.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 255);
        Arrays.fill(data, WIDTH * HEIGHT, data.length, (byte) 128);
        int[] shown = picture;
        if (shown == null) {
            return data;
        }
        int side = HEIGHT * 3 / 4;
        int left = (WIDTH - side) / 2;
        int top = (HEIGHT - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int pixel = shown[(y * pictureHeight / side) * pictureWidth + x * pictureWidth / side];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                data[(top + y) * WIDTH + left + x] = (byte) luminance;
            }
        }
        return data;
    }
}
