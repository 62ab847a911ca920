package com.jaltatia.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for scanning: opens it on a surface, runs the preview, hands single preview
 * frames to a decoding handler and switches the torch.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static CameraManager cameraManager;

    private final Context context;
    private final int marginTop;
    private final int marginLeft;
    private final int marginBottom;
    private final int marginRight;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * The margins are those of the scanning view on the screen; the framing rect sits centred
     * inside them. While the camera is closed, a new call takes the new context and margins.
     */
    public static void init(Context context, int marginTop, int marginLeft, int marginBottom, int marginRight) {
        if (cameraManager == null || cameraManager.camera == null) {
            cameraManager = new CameraManager(context, marginTop, marginLeft, marginBottom, marginRight);
        }
    }

    /**
     * Null before init.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context, int marginTop, int marginLeft, int marginBottom, int marginRight) {
        this.context = context;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        this.marginRight = marginRight;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its bytes (NV21) as obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                previewHandler = null;
            } else {
                Log.d(TAG, "Got preview frame, but no handler for it");
            }
        }
    };

    /**
     * The luminance of a whole preview frame; a code is found anywhere in it, in any turn.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    /**
     * The square, in screen pixels, that the user aims the code into: three fifths of the
     * narrower side of the room left inside the margins.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels - marginLeft - marginRight;
            int height = metrics.heightPixels - marginTop - marginBottom;
            int side = Math.min(width, height) * 3 / 5;
            int left = marginLeft + (width - side) / 2;
            int top = marginTop + (height - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public void toggleFlashLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = isFlashLightOn() ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(flashMode)) {
            return;
        }
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }

    public boolean isFlashLightOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }
}
