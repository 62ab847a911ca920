/*
 * Helpers for the home-tab tests. login initialises the app, logs the demo account in and adds
 * each given device code, running idle after every request so its result lands before the next
 * step. main builds and sets up MainActivity, and open, next, reopen and back move between it and
 * the screens it starts, reading started intents from the application's Robolectric shadow. find,
 * shows and row locate views by their exact visible text, and home looks a home up by name in the
 * context's list.
 */
package com.jaltatia.ipc.ui.home;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tests' user: the demo account logged in with devices of stubs/devices.json added, the
 * main screen kept to come back to, rows found by the text they show.
 */
final class HomeRun {
    /**
     * Device codes passed to login and on to devReqAddDeviceByQRCode; each test picks which
     * devices the account starts with by passing some of them.
     */
    static final String PANEL = "SH:12:50-C7-BF-00-00-01";
    static final String PLUG = "SH:16:50-C7-BF-00-00-02";
    static final String LIGHT = "SH:11:50-C7-BF-00-00-03";

    private HomeRun() {
    }

    /**
     * With no codes the account is logged in and no device is added, which the first-run guide
     * test relies on. The app is initialised before getAppContext is read, and each request is
     * idled so the login completes before any device is added.
     */
    static SHAppContext login(String... deviceCodes) {
        IpcApplication.instance.initApp();
        SHAppContext ctx = (SHAppContext) IpcApplication.instance.getAppContext();
        ctx.cloudReqLogin("demo@example.com", "Demo1234");
        idle(0);
        for (String code : deviceCodes) {
            ctx.devReqAddDeviceByQRCode(code, "demo@example.com", "", 0);
            idle(0);
        }
        return ctx;
    }

    static ActivityController<MainActivity> main() {
        // setup drives the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        idle(0);
        return main;
    }

    /** Back to the main screen from the screens above it. */
    static void back(ActivityController<MainActivity> main) {
        // The same controller is cycled rather than a new activity built, so the restart and
        // resume callbacks of the existing main screen run again.
        main.pause().stop().restart().start().resume();
        idle(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        // Delegates to AppRun.next with 1 and checks the started screen's class exactly, which is
        // what backs the unchecked cast below.
        Activity activity = com.jaltatia.tphome.AppRun.next(1);
        assertNotNull("no screen started", activity);
        assertEquals(type, activity.getClass());
        return (T) activity;
    }

    /** The next screen, kept to come back to. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // The class is compared by name because the intent only holds a component. The screen is
        // rebuilt from that intent and its controller returned, so it can later be passed to back
        // or reopen.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller;
    }

    /** The screen below brought back to the front by the next start (CLEAR_TOP and SINGLE_TOP). */
    static void reopen(ActivityController<? extends Activity> below) {
        // The intent must target the same class as below and carry FLAG_ACTIVITY_CLEAR_TOP. It is
        // then delivered through newIntent between pause and resume, as an existing activity
        // receives it, and no new activity is built.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(below.get().getClass().getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        below.pause().newIntent(intent).resume();
        idle(0);
    }

    static View popup() {
        // The most recent popup window shown in the application, so callers click whatever opens
        // the popup first.
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. A view that is not
     * VISIBLE is skipped together with all its children, so hidden rows never match. contentEquals
     * compares characters, so styled text matches too.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The list row that shows the text. */
    static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the matched text to the view whose parent is a RecyclerView, which is the
        // row's item view; the text must lie inside such a list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    static HomeBean home(SHAppContext ctx, String name) {
        // Returns the first home in getHomeList(true) whose name equals name, or null when none
        // does.
        for (HomeBean home : ctx.getHomeList(true)) {
            if (home.name.equals(name)) {
                return home;
            }
        }
        return null;
    }
}
