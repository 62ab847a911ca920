package com.jaltatia.tpcrashreport.exceptionhandler;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltatia.tpcrashreport.CrashConstants;
import com.jaltatia.tpcrashreport.collector.CollectTypeFilter;
import com.jaltatia.tpcrashreport.collector.CrashReportTask;

/**
 * Becomes the default uncaught exception handler when created. A crash is written to a report in
 * the crash folder, then fileCallback is told and the handler set before this one runs last.
 */
public class ExceptionHandlerInstaller implements Thread.UncaughtExceptionHandler {
    private final Application context;
    private final CollectTypeFilter filter;
    private final CrashFileCallback fileCallback;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandlerInstaller(@NonNull Application context, @NonNull CollectTypeFilter filter, @Nullable CrashFileCallback fileCallback) {
        this.context = context;
        this.filter = filter;
        this.fileCallback = fileCallback;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // No native callback here: a Java crash tells only fileCallback.
        CrashReportTask task = new CrashReportTask(context, defaultHandler, filter, fileCallback, CrashConstants.JAVA_CRASH_TYPE, null);
        task.setCrashInfo(thread, ex);
        task.report();
    }
}
