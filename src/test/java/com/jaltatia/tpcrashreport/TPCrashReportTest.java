package com.jaltatia.tpcrashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltatia.tpcrashreport.e.CollectType;
import com.jaltatia.tpcrashreport.e.CollectTypeFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TPCrashReportTest {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionLeavesReportWithStackTraceInCrashFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<CollectType> types = new ArrayList<>();
        types.add(CollectType.STACK_TRACE);
        AtomicReference<File> reported = new AtomicReference<>();
        TPCrashReport.install(app, new CollectTypeFilter(types), reported::set, (file, extra) -> {
            throw new AssertionError("native callback on a Java crash");
        });

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        crashing.start();
        crashing.join();

        File report = reported.get();
        assertNotNull(report);
        assertEquals(new File(app.getFilesDir(), CrashConstants.CRASH_DIR_NAME), report.getParentFile());
        assertTrue(report.getName().startsWith(CrashConstants.JAVA_CRASH_TYPE));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(report.toPath())));
        String trace = json.getString("STACK_TRACE");
        assertTrue(trace, trace.contains("IllegalStateException: boom in worker"));
        assertTrue(trace, trace.contains(TPCrashReportTest.class.getName()));
        assertEquals(1, json.length());
    }
}
