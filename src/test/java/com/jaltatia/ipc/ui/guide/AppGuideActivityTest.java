package com.jaltatia.ipc.ui.guide;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGuideActivityTest {

    /** The boot screen opens the guide with the account it is about to log in with. */
    private static Activity bootWithGuide(String user, String pwd) {
        agreed();
        Activity boot = launch();
        assertTrue(next(5) instanceof AccountLoginActivity);
        AppGuideActivity.start(boot, user, pwd);
        return boot;
    }

    @Test
    public void pagedThroughAndFinishedBackToBootWhichLogsIn() {
        Activity boot = bootWithGuide("demo@example.com", "Demo1234");
        savedLogin("demo@example.com", "Demo1234");
        Activity guide = next(0);
        ViewPager pager = guide.findViewById(R.id.app_guide_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle(1);
        guide.findViewById(R.id.app_guide_fragment3_finish_tv).performClick();
        assertTrue(guide.isFinishing());
        returnResult(guide, boot);
        assertTrue(next(5) instanceof MainActivity);
    }

    @Test
    public void backIsIgnoredAndSkipWithoutAccountOpensLogin() {
        bootWithGuide("", "");
        Activity guide = next(0);
        back(guide);
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.app_guide_pass_tv).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(next(0) instanceof AccountLoginActivity);
    }
}
