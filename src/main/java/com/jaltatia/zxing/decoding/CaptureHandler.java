/*
 * Drives scanning from a handler on the main looper, with decoding on its own HandlerThread.
 * restartPreviewAndDecode asks CameraManager for a single preview frame, which goes to
 * decodeHandler as DECODE. decode then posts DECODE_SUCCEEDED or DECODE_FAILED back to this
 * handler. A failure asks for the next frame; a success goes to callback.handleDecode and stops
 * the loop. CameraManager.get() must already return the initialised manager with its camera open,
 * because the constructor starts the preview. quit sets DONE, after which every message is
 * ignored.
 */
package com.jaltatia.zxing.decoding;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jaltatia.zxing.camera.CameraManager;
import com.jaltatia.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan: starts the preview, and takes one frame at a time to a decoding thread until a
 * code is read, which goes to the callback. After a result no more frames are taken until
 * restartPreviewAndDecode.
 */
public final class CaptureHandler extends Handler {

    /**
     * DECODE is handled by decodeHandler on the decode thread. The two result codes come back to
     * this handler on the main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final Callback callback;
    /**
     * Its hints are set once in the constructor. After that it is used only by decode on the
     * decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    /**
     * decodeFormats null reads every format zxing knows; characterSet null takes the default.
     */
    public CaptureHandler(Callback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper makes handleMessage, and with it every callback, run on the UI thread
        // whichever thread builds the handler.
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // An empty format list is treated like null, leaving the reader's formats open.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass, so the first frame
        // request goes out from here.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /**
     * On the decoding thread.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height))));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Clears the reader's state after each frame, whether it was read or not.
            reader.reset();
        }
        if (result != null) {
            // obtainMessage belongs to this handler, so the result is delivered on the main
            // thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Drops results from a decode that was still running when quit was called.
        if (state == State.DONE) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // SUCCESS stops the loop: no new frame is requested until restartPreviewAndDecode.
                state = State.SUCCESS;
                callback.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                // Only one frame is in flight at a time; the next one is asked for only after this
                // one failed.
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    public void quit() {
        state = State.DONE;
        // Stopping the preview clears the pending one-shot frame, so no new DECODE is sent.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread. A decode still running may post
            // afterwards, which the DONE check and the removals below absorb.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // The interrupt flag is set again for the calling code.
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    public void restartPreviewAndDecode() {
        // Only a finished scan restarts. A call during PREVIEW does not send a second frame
        // request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            callback.drawViewfinder();
        }
    }

    /**
     * The scanning screen.
     */
    public interface Callback {
        void handleDecode(Result result);

        void drawViewfinder();

        ViewfinderView getViewfinderView();

        void returnScanResult(int responseCode, Intent result);

        void launchProductQuery(String productQueryUrl);
    }
}
