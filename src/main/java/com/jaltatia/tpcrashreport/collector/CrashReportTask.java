/*
 * Runs one crash report: the loaded collectors fill a shared CrashInfo in parallel, the result is
 * written to a file, and then the file callback, the native callback and the default handler are
 * called in that order. setCrashInfo, and setExtra for native crashes, must be called before
 * report, because the collectors and callbacks read those fields. report also stamps the shared
 * crash time that the file name is built from.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.TPCrashReport;
import com.jaltatia.tpcrashreport.file.CrashFileWriter;
import com.jaltatia.tpcrashreport.exceptionhandler.CrashFileCallback;
import com.jaltatia.tpcrashreport.exceptionhandler.NativeCrashCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.ServiceLoader;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CrashReportTask {
    /**
     * 这个应该是application
     */
    private final Context context;

    /**
     * 最初始的,crash发生的异常处理
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 里面储存了我们的异常上下文{@link CollectType}
     */
    private final CollectTypeFilter filter;

    /**
     * crash文件生成后的回调
     */
    private CrashFileCallback fileCallback;
    /**
     * crash文件名前缀
     */
    private final String reportPrefix;
    /**
     * native 方法的崩溃回调
     */
    private NativeCrashCallback nativeCallback;

    /**
     * 崩溃的时候,生成的文件
     */
    private File reportFile;
    /**
     * native 方法的崩溃回调的信息
     */
    private String extra;

    /**
     * 通过ServiceLoader加载的信息收集器
     */
    private final ArrayList<CrashCollectorCallback> collectors;

    /**
     * 崩溃的线程
     */
    private Thread crashThread;
    /**
     * 崩溃的异常
     */
    private Throwable crashThrowable;


    public CrashReportTask(@NonNull Context context,
                           @Nullable Thread.UncaughtExceptionHandler defaultHandler,
                           @NonNull CollectTypeFilter filter,
                           @Nullable CrashFileCallback crashFileCallback,
                           @NonNull String reportPrefix,
                           @Nullable NativeCrashCallback nativeCallback) {
        this.context = context;
        this.defaultHandler = defaultHandler;
        this.filter = filter;
        this.crashThread = null;
        this.crashThrowable = null;
        this.fileCallback = crashFileCallback;
        this.reportPrefix = reportPrefix;
        this.nativeCallback = nativeCallback;
        this.reportFile = null;
        this.extra = null;

        collectors = new ArrayList<>();
        // ServiceLoader creates each CrashCollectorCallback implementation registered in the
        // service files on this class's loader; if none are registered, the report holds no data.
        final ServiceLoader<CrashCollectorCallback> serviceLoader = ServiceLoader.load(CrashCollectorCallback.class, CrashReportTask.class.getClassLoader());
        for (CrashCollectorCallback crashCollectorCallback : serviceLoader) {
            collectors.add(crashCollectorCallback);
        }
    }

    private CrashInfo collectAll() {
        // A new cached pool for each call can run every collector on its own thread, so a slow
        // command in one does not hold up the others.
        ExecutorService executor = Executors.newCachedThreadPool();
        final CrashInfo info = new CrashInfo();

        ArrayList<Future<?>> futures = new ArrayList<>();
        for(final CrashCollectorCallback collector: collectors) {
            Future<?> future = executor.submit(new Runnable(){
                @Override
                public void run() {
                    collector.collect(context, info, crashThread, crashThrowable, filter);
                }});

            futures.add(future);
        }

        // get blocks until each task finishes, so the loop ends with every collector done.
        // Exceptions from a collector are swallowed, so one failure doesn't stop the report.
        for(Future<?> future: futures) {
            while(!future.isDone()) {
                try {
                    future.get();
                } catch(Exception e) {

                }
            }
        }
        // shutdown lets the pool's threads end; all tasks have already finished at this point.
        executor.shutdown();
        return info;
    }

    /**
     * Passes the crash straight to the original handler without collecting or writing a report.
     */
    public void notifyDefaultHandler(@Nullable Thread t, @Nullable Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 记录崩溃的线程和异常
     * @param thread 发生异常的线程
     * @param exception 抛出的异常
     */
    public void setCrashInfo(Thread thread, Throwable exception) {
        crashThread = thread;
        crashThrowable = exception;
    }

    private void notifyCallbacks() {
        // Java异常回调
        if(fileCallback != null) {
            // reportFile is null if writing the file failed, and the callbacks receive it as it
            // is.
            fileCallback.onCrashReport(this.reportFile);
        }

        // Native崩溃回调
        if(nativeCallback != null) {
            nativeCallback.onCrashReport(this.reportFile, this.extra);
        }

        // 调用默认的崩溃处理Handler
        if (defaultHandler != null) {
            // Called last so that both callbacks run before the original handler takes over.
            defaultHandler.uncaughtException(crashThread, crashThrowable);
        }
    }

    /**
     * native 崩溃回调附带的信息
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void report() {
        // 记录发生崩溃的时间
        TPCrashReport.crashTime = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        final CrashInfo info = collectAll();
        saveReport(info);
        notifyCallbacks();
    }

    private void saveReport(CrashInfo info) {
        // 返回生成的 report 文件
        reportFile = CrashFileWriter.writeCrashFile(context, info, reportPrefix);
    }
}
