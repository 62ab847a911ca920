/*
 * Drives a main-thread crash through the app's installed default uncaught-exception handler and
 * checks three effects. There must be one JSON crash report under the files directory, holding the
 * stack trace and a key for each CollectType. The last recorded event must point at that report.
 * The app must exit with status 0 after finishing the login screen. A security manager turns
 * System.exit into a catchable exception, and the handler that was in place before the test is put
 * back afterwards.
 */
package com.jaltatia.tpcrashreport;

import static com.jaltatia.tphome.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaltatia.ipc.core.StandInCloud;
import com.jaltatia.tpcrashreport.collector.CollectType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class TPCrashReportTest {
    /**
     * Captured when the test instance is built, before launch installs the app's handler, so
     * restoreHandler can undo the install for later tests.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The start installs crash capture; a main-thread crash is written, recorded, and the app ends with status 0. */
    @SuppressWarnings("removal")
    @Test
    public void mainThreadCrashLeavesReportRecordsTheEventAndEndsTheApp() throws Exception {
        agreed();
        launch();
        Activity login = next(5);
        // Posted rather than thrown, so the exception escapes from the looper while it idles, as a
        // real main-thread crash does.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom on main");
        });
        // Kept so the finally block can restore whatever manager was set before.
        SecurityManager none = System.getSecurityManager();
        // System.exit becomes an exception the test can see
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exits are blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            try {
                idle(0);
                fail("no crash");
            } catch (IllegalStateException crash) {
                // as the runtime does with what escapes the main looper
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            }
            // Reached only if the handler returned without calling System.exit.
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(none);
        }

        File[] reports = new File(app().getFilesDir(), CrashConstants.CRASH_DIR_NAME).listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().startsWith(CrashConstants.JAVA_CRASH_TYPE));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(reports[0].toPath())));
        String trace = json.getString("STACK_TRACE");
        assertTrue(trace, trace.contains("IllegalStateException: boom on main"));
        assertTrue(trace, trace.contains(TPCrashReportTest.class.getName()));
        for (CollectType type : CollectType.values()) {
            assertTrue(type.name(), json.has(type.name()));
        }
        assertEquals("event 1 Expection.Java  " + reports[0].getPath() + " {exty=uncaught exception}",
                StandInCloud.get().recorder.flushed.get(StandInCloud.get().recorder.flushed.size() - 1));
        // The handler finished the activity in front before exiting.
        assertTrue(login.isFinishing());
    }
}
