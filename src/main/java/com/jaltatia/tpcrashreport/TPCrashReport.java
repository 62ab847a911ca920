/*
 * Entry point for crash capture. install builds the Java exception handler installer, makes sure
 * the crash directory under the app's files dir exists, and registers that directory with the
 * native Breakpad code along with a native crash handler. crashTime is shared static state:
 * install clears it, the report task sets it when a crash is recorded, and getCrashTimeText turns
 * it into the text used in report file names.
 */
package com.jaltatia.tpcrashreport;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.collector.CollectTypeFilter;
import com.jaltatia.tpcrashreport.exceptionhandler.CrashFileCallback;
import com.jaltatia.tpcrashreport.exceptionhandler.ExceptionHandlerInstaller;
import com.jaltatia.tpcrashreport.exceptionhandler.NativeCrashCallback;
import com.jaltatia.tpcrashreport.exceptionhandler.TPNativeCrashHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TPCrashReport {
    private static Calendar gmtCalendar;
    public static Calendar crashTime;
    /**
     * Uses the same pattern as CrashConstants.DATE_PATTERN.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);

    static {
        // The native libraries load once, when the class is first initialized, so
        // initBreakpadNative is linked before install can call it.
        System.loadLibrary("c++_shared");
        System.loadLibrary("breakpad-core");
        System.loadLibrary("breakpad_client");
    }

    private TPCrashReport() {
    }

    public static void install(@NonNull Application context, @NonNull CollectTypeFilter filter, @Nullable CrashFileCallback fileCallback, @NonNull NativeCrashCallback nativeCallback) {
        gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"));
        // 安装Java异常捕获
        ExceptionHandlerInstaller installer = new ExceptionHandlerInstaller(context, filter, fileCallback);
        crashTime = null;
        // 安装Native异常捕获
        String crashFilePath = context.getFilesDir()+ File.separator + CrashConstants.CRASH_DIR_NAME;
        File crashFile = new File(crashFilePath);
        boolean dirResult = true;
        if(!crashFile.exists()){
            dirResult = crashFile.mkdirs();
        }
        // A failed mkdirs is only logged, and native setup still runs with the same path.
        if(!dirResult){
            Log.e("TPCrashReport", "Dump File Dir Not Exists");
        }
        initBreakpadNative(crashFilePath, new TPNativeCrashHandler(context, filter, nativeCallback));
    }

    /**
     * 获取崩溃记录产生的时间字符串
     */
    public static String getCrashTimeText() {
        Calendar crashTime = TPCrashReport.crashTime;
        // With no crash recorded this gives a single space. Only the milliseconds are formatted,
        // so the text uses the formatter's zone, the device default, and not the calendar's GMT+8.
        return crashTime == null ? " " : dateFormat.format(crashTime.getTimeInMillis());
    }

    public static Calendar getGmtCalendar() {
        return gmtCalendar;
    }

    private static native void initBreakpadNative(String dumpFolderLocation, TPNativeCrashHandler handler);

}
