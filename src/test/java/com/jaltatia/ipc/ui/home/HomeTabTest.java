/*
 * Robolectric tests of the home tab in MainActivity. Each test starts from HomeRun.login with a
 * chosen set of devices and then drives the screen with clicks and touch events. After each
 * action, idle runs so the context's requests complete before assertions read the views or the
 * SHAppContext lists. Started screens are checked with next, dialogs through ShadowDialog's latest
 * dialog, and popups through the latest popup window.
 */
package com.jaltatia.ipc.ui.home;

import static com.jaltatia.ipc.ui.home.HomeRun.*;
import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.ui.local.LocalModeTipsActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.tphome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab against the stand-in's account: its devices, opening and removing one, switching
 * homes, grouping, pull to refresh, the first-run guide and local mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void devicesShowAndOneOpens() {
        // After login the header shows the home named My Home. Clicking the plug's row opens its
        // control screen, which shows the plug's name and Online.
        login(PANEL, PLUG);
        MainActivity main = main().get();
        assertEquals("My Home", ((TextView) main.findViewById(R.id.home_name_tv)).getText().toString());
        row(main, "Smart plug").performClick();
        idle(0);
        AccessoryControlActivity control = next(AccessoryControlActivity.class);
        assertTrue(shows(control, "Smart plug"));
        assertTrue(shows(control, "Online"));
    }

    @Test
    public void removeDevice() {
        SHAppContext ctx = login(PANEL, PLUG);
        MainActivity main = main().get();
        // A long press asks for confirmation in a tips dialog titled with the device name.
        // Confirming leaves one device in the context and removes only the panel's row.
        row(main, "Panel switch").performLongClick();
        idle(0);
        assertEquals("Remove Panel switch?", ((TextView) dialogView(R.id.dialog_tips_title_tv)).getText().toString());
        tapDialog(TipsDialog.BUTTON_CONFIRM);
        idle(1);
        assertEquals(1, ctx.getDeviceList(true).size());
        assertFalse(shows(main, "Panel switch"));
        assertTrue(shows(main, "Smart plug"));
    }

    @Test
    public void switchHome() {
        // The added home has no devices. After it is chosen in the popup, the header and the
        // current home group ID both follow it and the plug's row disappears.
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddHome("Office");
        idle(0);
        MainActivity main = main().get();
        // The click goes to the parent of the popup's text, where the row's listener sits.
        main.findViewById(R.id.home_name_layout).performClick();
        ((View) find(popup(), "Office").getParent()).performClick();
        idle(0);
        assertEquals("Office", ((TextView) main.findViewById(R.id.home_name_tv)).getText().toString());
        assertEquals(home(ctx, "Office").id, ctx.getCurrentHomeGroupID());
        assertFalse(shows(main, "Smart plug"));
    }

    @Test
    public void addingToAHomeDeletedElsewhereShowsTheNotice() {
        // The home is chosen and then deleted through the context before add device is tapped, so
        // the add flow must show the does-not-exist notice instead of starting a screen.
        SHAppContext ctx = login(PLUG);
        ctx.cloudReqAddHome("Office");
        idle(0);
        MainActivity main = main().get();
        main.findViewById(R.id.home_name_layout).performClick();
        ((View) find(popup(), "Office").getParent()).performClick();
        ctx.cloudReqDeleteHomeGroup(home(ctx, "Office").id);
        idle(0);
        main.findViewById(R.id.home_add_device_iv).performClick();
        idle(0);
        assertEquals(main.getString(R.string.device_add_home_not_exist), ((TextView) dialogView(R.id.dialog_tips_title_tv)).getText().toString());
        assertNull(next(0));
    }

    @Test
    public void groupByCategoryAddsItsPages() {
        // With a panel and a plug there is one room tab. Ticking group by category in the
        // more-room popup makes 3 tabs, 1 plus 2 category tabs, and the switch category comes at
        // index 1.
        login(PANEL, PLUG);
        MainActivity main = main().get();
        TabLayout tabs = main.findViewById(R.id.home_room_tab);
        assertEquals(1, tabs.getTabCount());
        main.findViewById(R.id.home_more_room_iv).performClick();
        popup().findViewById(R.id.group_by_category_cb).performClick();
        idle(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.sh_category_group_name_switch), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void pullToRefreshShowsWhatChanged() {
        SHAppContext ctx = login(PLUG);
        MainActivity main = main().get();
        // The light is added through the context after the screen is built, so it is not listed
        // until a refresh.
        ctx.devReqAddDeviceByQRCode(LIGHT, "demo@example.com", "", 0);
        idle(0);
        assertFalse(shows(main, "Light controller"));
        View spring = main.findViewById(R.id.spring_view);
        long t = SystemClock.uptimeMillis();
        // Each step is {action, y}: down at 20, moves to 60 and then 400, and up at 400, all at x
        // 100 and event time t. This drags the spring view down 380 pixels.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            if (step[0] == MotionEvent.ACTION_UP) { // pulled: the header's text, its progress only once let go
                assertShown(main, true, R.id.default_header_title);
                assertShown(main, false, R.id.default_header_progressbar);
            }
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        // Once released, the header trades its title for the progress bar while the refresh runs.
        // idle lets the refresh finish, which lists the light and hides the progress again.
        assertShown(main, false, R.id.default_header_title);
        assertShown(main, true, R.id.default_header_progressbar);
        idle(0);
        assertTrue(shows(main, "Light controller"));
        assertShown(main, false, R.id.default_header_progressbar);
    }

    @Test
    public void firstRunGuideOnceWithNoDevices() {
        // Opening the main screen with an empty account stores the guide preference as true and
        // shows the add guide in a popup.
        login();
        main();
        assertTrue(AppPreferences.getBoolean(app(), "sh_spk_devicelist_guide", false));
        assertNotNull(popup().findViewById(R.id.devicelist_add_guide_iv));
    }

    @Test
    public void localModeOffersTipsNotAdding() {
        // Only initApp runs here, with no login, so the main screen shows the local-mode banner,
        // disables add device and opens the local-mode tips from the banner.
        IpcApplication.instance.initApp();
        MainActivity main = main().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_mode_view).getVisibility());
        assertFalse(main.findViewById(R.id.home_add_device_iv).isEnabled());
        main.findViewById(R.id.local_mode_view).performClick();
        next(LocalModeTipsActivity.class);
    }

    private static View dialogView(int id) {
        // The latest dialog shown in the application, whichever screen opened it.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
    }
}
