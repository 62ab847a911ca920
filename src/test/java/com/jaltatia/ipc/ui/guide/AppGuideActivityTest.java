/*
 * Tests the guide shown on the first start after a version change, once with a saved account and
 * once without. Each test stores the agreement, sets the guide's saved version code to 0 and
 * launches the app. After the guide ends, a second launch goes straight to the main screen or the
 * login screen, so the guide is not shown again.
 */
package com.jaltatia.ipc.ui.guide;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGuideActivityTest {

    /** The first start of this version after an update: the agreement was accepted before, the guide not yet shown. */
    private static Activity firstStartOfThisVersion() {
        agreed();
        // A stored code of 0 makes the next launch show the guide, as both tests' next(5) checks
        // confirm.
        AppPreferences.putInt(app(), "app_version_code_for_guide", 0);
        return launch();
    }

    @Test
    public void withSavedAccountTheGuideFinishedLogsInAndASecondStartSkipsIt() {
        savedLogin("demo@example.com", "Demo1234");
        Activity boot = firstStartOfThisVersion();
        Activity guide = next(5);
        assertTrue(guide instanceof AppGuideActivity);
        ViewPager pager = guide.findViewById(R.id.app_guide_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle(1);
        // The pager is moved through to its third page before that page's finish view is clicked.
        guide.findViewById(R.id.app_guide_fragment3_finish_tv).performClick();
        assertTrue(guide.isFinishing());
        returnResult(guide, boot);
        assertTrue(next(5) instanceof MainActivity);
        launch();
        assertTrue(next(5) instanceof MainActivity);
    }

    @Test
    public void withoutAccountBackIsIgnoredSkipOpensLoginAndASecondStartSkipsIt() {
        firstStartOfThisVersion();
        Activity guide = next(5);
        assertTrue(guide instanceof AppGuideActivity);
        // Back leaves the guide open when no account is saved; the skip view is what closes it and
        // opens login.
        back(guide);
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.app_guide_pass_tv).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(next(0) instanceof AccountLoginActivity);
        launch();
        assertTrue(next(5) instanceof AccountLoginActivity);
    }
}
