// Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif, built only for devices): a Robolectric shadow of GifInfoHandle that reads a GIF's size and frames from its data and shows it as a still picture.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.FileInputStream;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {
    private int width;
    private int height;
    private int frames;
    private boolean recycled;

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Reads the picture at the descriptor's offset; the descriptor stays open for its owner. */
    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) throws IOException {
        FileInputStream in = new FileInputStream(descriptor.getFileDescriptor());
        in.getChannel().position(descriptor.getStartOffset());
        long length = descriptor.getLength();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (length < 0 || data.size() < length) && (n = in.read(chunk)) > 0; ) {
            data.write(chunk, 0, n);
        }
        read(data.toByteArray());
    }

    /** The logical screen size from the header, and one frame per image descriptor (0x2C after a block end). */
    private void read(byte[] gif) throws GifIOException {
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new GifIOException(GifError.NOT_GIF_FILE.getErrorCode(), null);
        }
        width = (gif[6] & 0xff) | (gif[7] & 0xff) << 8;
        height = (gif[8] & 0xff) | (gif[9] & 0xff) << 8;
        frames = 0;
        for (int i = 13; i < gif.length - 1; i++) {
            if (gif[i] == 0 && gif[i + 1] == 0x2C) {
                frames++;
            }
        }
        frames = Math.max(frames, 1);
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return frames;
    }

    @Implementation
    protected boolean isOpaque() {
        return false;
    }

    @Implementation
    protected boolean isRecycled() {
        return recycled;
    }

    @Implementation
    protected void recycle() {
        recycled = true;
    }

    /** A still: the picture is drawn once and no next frame is asked for. */
    @Implementation
    protected long renderFrame(Bitmap frameBuffer) {
        return -1;
    }

    @Implementation
    protected long restoreRemainder() {
        return -1;
    }

    @Implementation
    protected void saveRemainder() {
    }

    @Implementation
    protected int getDuration() {
        return 0;
    }

    @Implementation
    protected int getLoopCount() {
        return 1;
    }

    @Implementation
    protected int getCurrentPosition() {
        return 0;
    }

    @Implementation
    protected int getNativeErrorCode() {
        return GifError.NO_ERROR.getErrorCode();
    }
}
