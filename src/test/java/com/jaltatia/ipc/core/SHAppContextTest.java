/*
 * Drives the app context's login and add-home requests against an account file that setUp writes
 * to the cache directory and names in the stubs.devices system property. setUp writes one account
 * with no devices, points the property at the file, and registers a handler that records every
 * event. tearDown unregisters the handler and clears the property, so other classes read their own
 * data. answer() idles the main looper and returns the last event for a request id. Its param0 is
 * the result code: 0 on success, and -10 here for a wrong password or a home name already used.
 */
package com.jaltatia.ipc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.entity.HomeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app context's account and home requests, answered later as events on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class SHAppContextTest {
    /**
     * A new list for each test, because JUnit builds a new instance of the class for every test
     * method. The handler adds to it and answer() reads it.
     */
    private final List<IPCAppEvent.AppEvent> events = new ArrayList<>();
    private final IPCAppEvent.AppEventHandler handler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            events.add(event);
        }
    };
    private SHAppContext context;

    @Before
    public void setUp() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "devices.json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"accounts\": [{\"username\": \"ann@example.com\", \"password\": \"Secret123\"}], \"devices\": []}");
        }
        // The property is set before any request, since the requests below read the file it names.
        System.setProperty("stubs.devices", file.getPath());
        // The application's context is cast to SHAppContext, whose login-history and home-list
        // methods the tests call.
        context = (SHAppContext) IpcApplication.instance.getAppContext();
        context.registerEventListener(handler);
    }

    @After
    public void tearDown() {
        context.unregisterEventListener(handler);
        System.clearProperty("stubs.devices");
    }

    /** The last answer to the request once the main thread has run. */
    private IPCAppEvent.AppEvent answer(int requestId) {
        shadowOf(Looper.getMainLooper()).idle();
        IPCAppEvent.AppEvent last = null;
        // The whole list is scanned and the last match is kept, so a request answered more than
        // once yields its final event. If no event carries the id, the result is null.
        for (IPCAppEvent.AppEvent event : events) {
            if (event.id == requestId) {
                last = event;
            }
        }
        return last;
    }

    @Test
    public void onlyTheRightPasswordLogsIn() {
        // A wrong password answers -10 and leaves the context logged out.
        assertEquals(-10, answer(context.cloudReqLogin("ann@example.com", "Wrong123")).param0);
        assertFalse(context.appIsLogin());

        assertEquals(0, answer(context.cloudReqLogin("ann@example.com", "Secret123")).param0);
        assertTrue(context.appIsLogin());
        // A successful login is also expected to switch on auto-login and put the account first in
        // the login history.
        assertTrue(context.AppConfigGetAutoLogin());
        assertEquals("ann@example.com", context.AppConfigGetCloudLoginHistory().get(0).getUsername());
    }

    @Test
    public void anAddedHomeIsListedAndItsNameIsNotTakenTwice() {
        // The login answer is drained before the home request; its result is not checked here.
        answer(context.cloudReqLogin("ann@example.com", "Secret123"));

        assertEquals(0, answer(context.cloudReqAddHome("Cottage")).param0);
        ArrayList<HomeBean> homes = context.getHomeList(true);
        assertEquals(1, homes.size());
        assertEquals("Cottage", homes.get(0).name);

        // The same name a second time answers -10, and the list still holds a single home.
        IPCAppEvent.AppEvent again = answer(context.cloudReqAddHome("Cottage"));
        assertEquals(-10, again.param0);
        assertEquals(1, context.getHomeList(true).size());
    }
}
