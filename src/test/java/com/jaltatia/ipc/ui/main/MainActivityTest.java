/*
 * Checks the main screen reached by booting with a saved account. It covers tab switching by click
 * and through the static starters, the upgrade prompt for a newer app at two levels, the
 * fingerprint suggestion and the two-step back exit. mainScreen builds that state for each test,
 * and shown tells whether a tab fragment with a given tag is on screen. withNewerApp swaps in a
 * cloud data file through the stubs.devices property for the length of one test.
 */
package com.jaltatia.ipc.ui.main;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.ui.mine.MineAccountSafetyActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The main screen as the boot screen opens it for the saved account. */
    private static Activity mainScreen() {
        agreed();
        savedLogin("demo@example.com", "Demo1234");
        launch();
        Activity main = next(5);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /**
     * A tab counts as shown only when its fragment exists, is added and is not hidden; hidden
     * fragments stay in the manager, so finding one by tag alone would not tell the tabs apart.
     */
    private static boolean shown(Activity main, String tag) {
        Fragment tab = main.getFragmentManager().findFragmentByTag(tag);
        return tab != null && tab.isAdded() && !tab.isHidden();
    }

    /** Runs the test with a data file whose cloud offers a newer app at the given level. */
    private static void withNewerApp(int level, Runnable test) throws Exception {
        // The temp file holds the same demo account mainScreen logs in with, plus a newestApp at
        // versionCode 2; level is spliced in, and in the tests below 1000 gives a prompt with a
        // cancel button while 2000 hides it.
        File data = File.createTempFile("newest", ".json");
        try (FileWriter out = new FileWriter(data)) {
            out.write("{\"accounts\":[{\"username\":\"demo@example.com\",\"password\":\"Demo1234\"}],"
                    + "\"newestApp\":{\"versionCode\":2,\"versionName\":\"1.1.0\",\"level\":" + level
                    + ",\"log\":\"Faster start\",\"url\":\"http://127.0.0.1:9/app.apk\",\"size\":1}}");
        }
        // stubs.devices is set only around test.run and cleared in finally, and the file is
        // deleted, so later tests do not see this data.
        System.setProperty("stubs.devices", data.getPath());
        try {
            test.run();
        } finally {
            System.clearProperty("stubs.devices");
            data.delete();
        }
    }

    @Test
    public void tabsAndTheStartersThatOpenThem() {
        Activity main = mainScreen();
        assertTrue(shown(main, "home"));
        main.findViewById(R.id.main_activity_tab_link_layout).performClick();
        idle(0);
        assertTrue(shown(main, "link"));
        assertFalse(shown(main, "home"));
        main.findViewById(R.id.main_activity_tab_mine_layout).performClick();
        idle(0);
        assertTrue(shown(main, "mine"));

        // Each starter only starts an intent; the test takes it with getNextStartedActivity and
        // delivers it to the running main activity with newIntent, then checks which tab came up.
        MainActivity.startMainTab(main, MainActivity.TAB_LINK_INDEX);
        newIntent(main, shadowOf(app()).getNextStartedActivity());
        assertTrue(shown(main, "link"));
        // startMainDevice with a device id brings up the home tab, and startAfterLogout brings up
        // mine.
        MainActivity.startMainDevice(main, "uuid-1");
        newIntent(main, shadowOf(app()).getNextStartedActivity());
        assertTrue(shown(main, "home"));
        MainActivity.startAfterLogout(main);
        newIntent(main, shadowOf(app()).getNextStartedActivity());
        assertTrue(shown(main, "mine"));
    }

    @Test
    public void ignoredUpgradeIsRememberedForThisVersion() throws Exception {
        withNewerApp(1000, () -> {
            mainScreen();
            assertEquals("Faster start", dialogText());
            tapDialog(TipsDialog.BUTTON_CANCEL);
            // After the cancel, the version-remind setting holds 1 in its first element and 0 in
            // its second.
            int[] remind = IpcApplication.instance.getAppContext().AppConfigGetAppVersionRemind();
            assertEquals(1, remind[0]);
            assertEquals(0, remind[1]);
        });
    }

    @Test
    public void forcedUpgradeCannotBeIgnored() throws Exception {
        withNewerApp(2000, () -> {
            mainScreen();
            assertEquals("Faster start", dialogText());
            // At level 2000 the dialog's cancel view is GONE, leaving no button to ignore the
            // upgrade.
            assertEquals(View.GONE, tipsDialog().findViewById(R.id.dialog_select_cancel_tv).getVisibility());
        });
    }

    @Test
    public void fingerprintLoginSuggestedOnceForThisVersion() {
        // With a sensor present the main screen suggests fingerprint login and stores 1 under
        // app_version_code_for_fingerprint; confirming the suggestion opens the account safety
        // screen.
        fingerprintSensor();
        mainScreen();
        assertEquals(app().getString(R.string.main_activity_open_fingerprint), dialogText());
        assertEquals(1, AppPreferences.getInt(app(), "app_version_code_for_fingerprint", 0));
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        assertTrue(next(0) instanceof MineAccountSafetyActivity);
    }

    @Test
    public void backTwiceEndsTheApp() {
        agreed();
        savedLogin("demo@example.com", "Demo1234");
        Activity boot = launch();
        Activity main = next(5);
        // The first back only shows the exit tip as a toast; the second starts an intent with
        // boolean_exit, and delivering it to the boot activity finishes that activity.
        back(main);
        assertEquals(app().getString(R.string.main_exit_app_tip), toast());
        back(main);
        Intent exit = shadowOf(app()).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("boolean_exit", false));
        newIntent(boot, exit);
        assertTrue(boot.isFinishing());
    }
}
