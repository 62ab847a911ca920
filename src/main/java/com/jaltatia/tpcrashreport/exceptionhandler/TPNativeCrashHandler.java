package com.jaltatia.tpcrashreport.exceptionhandler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.CrashConstants;
import com.jaltatia.tpcrashreport.collector.CollectTypeFilter;
import com.jaltatia.tpcrashreport.collector.CrashReportTask;

/**
 * Handed to the native crash handler, which calls onNativeCrash after it has written its dump.
 */
public class TPNativeCrashHandler {
    private final Context context;
    private final CollectTypeFilter filter;
    private final NativeCrashCallback nativeCallback;

    public TPNativeCrashHandler(@NonNull Context context, @NonNull CollectTypeFilter filter, @NonNull NativeCrashCallback nativeCallback) {
        this.context = context;
        this.filter = filter;
        this.nativeCallback = nativeCallback;
    }

    /**
     * Called from native code on the crashing thread. The report holds that thread's stack; the
     * dump path reaches nativeCallback as its extra.
     */
    public void onNativeCrash(String dumpPath) {
        CrashReportTask task = new CrashReportTask(context, null, filter, null, CrashConstants.NATIVE_CRASH_TYPE, nativeCallback);
        task.setCrashInfo(Thread.currentThread(), null);
        task.setExtra(dumpPath);
        task.report();
    }
}
