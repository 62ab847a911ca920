/*
 * Runs the app through a full start to check two things about the data recorder: it is opened with
 * the device's Android id, and the recorded page events are held back until the main activity is
 * destroyed and then come out in order.
 */
package com.jaltatia.ipc.util;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.jaltatia.ipc.core.StandInCloud;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataRecordUtilsTest {

    /** The start opens the recorder with the device id; app open and the Me tab's page show are sent when the main screen closes. */
    @Test
    public void startRecordsAppOpenAndPageShowAndClosingMainFlushesThem() {
        agreed();
        savedLogin("demo@example.com", "Demo1234");
        launch();
        Activity main = next(5);
        tap(main, R.id.main_activity_tab_mine_layout);
        ShadowDataRecordUtils.Recorder recorder = StandInCloud.get().recorder;
        assertEquals(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID), recorder.deviceId);
        // The list is still empty after the tab tap, so the check after destroy shows that closing
        // the main screen is what sends both events.
        assertTrue(recorder.flushed.isEmpty());
        destroy(main);
        assertEquals(Arrays.asList("page application.open demo@example.com / {}", "page Me.show demo@example.com /AppBootActivity/MineFragment {}"), recorder.flushed);
    }
}
