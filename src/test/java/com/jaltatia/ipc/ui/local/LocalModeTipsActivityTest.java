/*
 * Drives the app under Robolectric from the login screen without logging in, through the home tab
 * of the main screen to the local-mode tips screen, checking that the tips entry is visible, that
 * it opens LocalModeTipsActivity and that the back arrow finishes it.
 */
package com.jaltatia.ipc.ui.local;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalModeTipsActivityTest {

    @Test
    public void homeTabWithoutLoginOpensTheTips() {
        tap(loginScreen(), R.id.account_login_nologin_tv);
        Activity main = next(0);
        tap(main, R.id.main_activity_tab_home_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_mode_view).getVisibility());
        tap(main, R.id.local_mode_view);
        Activity tips = next(0);
        assertTrue(tips instanceof LocalModeTipsActivity);
        tap(tips, R.id.title_bar_left_back_iv);
        assertTrue(tips.isFinishing());
    }
}
