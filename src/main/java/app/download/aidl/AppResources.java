package app.download.aidl;

import com.jaltatia.tphome.R;

/**
 * The attribute arrays the app's custom views read their XML attributes with, indexed in the
 * order the attributes are declared.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleableAttrs {
        public static final int[] VolumeSeekBar = R.styleable.VolumeSeekBar;
        public static final int[] ProgressButton = R.styleable.ProgressButton;
        public static final int[] LinearProgressBar = R.styleable.LinearProgressBar;
        public static final int[] CustomSeekBar = R.styleable.CustomSeekBar;
        public static final int[] SelectionRect = R.styleable.SelectionRect;
        public static final int[] JoyStick = R.styleable.JoyStick;
    }
}
