/*
 * Tests how the app context delivers request answers as events to listeners on the main looper.
 * Each test first runs initApp and drains the looper. A request returns an id, the looper is idled
 * again so the posted answer runs, and the recorded events are checked by id and param0. The cases
 * cover plain registration and unregistration, a sticky listener that still gets an answer
 * delivered before it registered, and the client uuid preference that a new context fills only
 * when it is empty.
 */
package com.jaltatia.ipc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = IpcApplication.class)
public class IPCAppContextTest {

    /** Not public, like the screens' anonymous handlers. */
    private static class Recorder implements IPCAppEvent.AppEventHandler {
        /**
         * Events are kept in delivery order, so tests can count the answers and match them to
         * request ids.
         */
        final List<IPCAppEvent.AppEvent> events = new ArrayList<>();

        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            events.add(event);
        }
    }

    /** As the boot screen does before any request. */
    @Before
    public void initApp() {
        // The main looper is drained right after initApp, so anything it posted has run before the
        // test issues its first request.
        IpcApplication.instance.initApp();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestAnswerReachesOnlyRegisteredHandlers() {
        IPCAppContext context = IpcApplication.instance.getAppContext();
        Recorder handler = new Recorder();
        context.registerEventListener(handler);

        int id = context.appReqStart(false);
        // Answers are posted to the main looper; without idling, the recorder would still be empty
        // at the assertions below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, handler.events.size());
        assertEquals(id, handler.events.get(0).id);
        assertEquals(0, handler.events.get(0).param0);

        // After unregistering, a second request is still answered, but the count must stay at 1:
        // delivery goes only to listeners registered at that moment.
        context.unregisterEventListener(handler);
        context.appReqStart(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.events.size());
    }

    /** The boot screen asks for the newest version; the main screen registers after the answer. */
    @Test
    public void versionCheckAnswerWaitsForLaterStickyHandler() {
        IPCAppContext context = IpcApplication.instance.getAppContext();
        // The returned id is stored in the context's own field, and the sticky event below is
        // compared against that same field.
        context.mCheckNewestAppVersionID = context.cloudReqCheckNewestAppVersion();
        int startId = context.appReqStart(false);
        shadowOf(Looper.getMainLooper()).idle();

        Recorder mainScreen = new Recorder();
        // This listener registers after both answers were delivered. It must receive exactly one
        // event, the version check's, and not the start request's.
        context.registerStickyEventListener(mainScreen);

        assertEquals(1, mainScreen.events.size());
        assertEquals(context.mCheckNewestAppVersionID, mainScreen.events.get(0).id);
        assertFalse(startId == mainScreen.events.get(0).id);
    }

    @Test
    public void clientUuidIsMadeOnceAndKept() {
        IpcApplication app = IpcApplication.instance;
        // With the stored uuid emptied, constructing a context must leave a non-empty uuid in the
        // preference.
        AppPreferences.putString(app, "record_uuid", "");
        new IPCAppContext();
        String uuid = AppPreferences.getString(app, "record_uuid", "");
        assertFalse(uuid.isEmpty());

        // A value already stored must come through a later construction unchanged.
        AppPreferences.putString(app, "record_uuid", "uuid-of-an-earlier-launch");
        new IPCAppContext();
        assertEquals("uuid-of-an-earlier-launch", AppPreferences.getString(app, "record_uuid", ""));
    }
}
