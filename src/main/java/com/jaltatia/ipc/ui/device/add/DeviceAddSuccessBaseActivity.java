package com.jaltatia.ipc.ui.device.add;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.jaltatia.ipc.common.BaseActivity;

/**
 * Base of the "device added" screens: the subclass sets itself up in finishEntranceActivity and
 * builds its views in initViews; the success sound it plays in mediaPlayer stops when the screen
 * pauses. An "entrance" extra of 0 (or none) marks the add as done on the entrance screen.
 */
public class DeviceAddSuccessBaseActivity extends BaseActivity {
    protected static final String ENTRANCE_KEY = "entrance";

    protected MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishEntranceActivity();
        initViews();
        if (getIntent().getIntExtra(ENTRANCE_KEY, 0) == 0 && DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.finishEntranceActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void finishEntranceActivity() {
    }

    protected void initViews() {
    }
}
