/*
 * Collector for the LOGCAT type. It first asks android.os.Debug to dump reference tables to the
 * log, then captures the last 100 logcat lines through CrashFileWriter.runCommand.
 */
package com.jaltatia.tpcrashreport.collector;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaltatia.tpcrashreport.file.CrashFileWriter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LogcatCollector extends CrashCollector {

    public LogcatCollector() {
        super(CollectType.LOGCAT);
    }

    private void dumpReferenceTables() {
        // Dumps the reference tables to the log file
        // 转储引用表到日志文件
        try {
            // Reflection failures are swallowed, so the logcat read below still runs when this
            // call is not available.
            final Class<?> debug = Class.forName("android.os.Debug");
            final Method dumpReferenceTables = debug.getDeclaredMethod("dumpReferenceTables");
            Constructor<?> defaultConstructor = debug.getDeclaredConstructor();
            defaultConstructor.setAccessible(true);
            dumpReferenceTables.invoke(defaultConstructor.newInstance());
        } catch(final Exception e) {
        }
    }

    @Override
    public void collectType(@NonNull Context context, CrashInfo info, Thread thread, Throwable ex, CollectType type) {
        switch (type) {
            case LOGCAT:
                // logcat 相关数据储存
                info.put(CollectType.LOGCAT, readLogcat());
                break;
            default:
                // Only LOGCAT is owned here and collect never passes another type, so this is
                // reached only by calling collectType directly with a different type.
                throw new IllegalArgumentException();
        }
    }

    private String readLogcat() {
        dumpReferenceTables();

        List<String> cmds = new ArrayList<>();
        cmds.add("logcat");
        // -t 100 prints the most recent 100 lines and exits instead of following the log.
        cmds.add("-t");
        cmds.add("100");
        return CrashFileWriter.runCommand(cmds);
    }
}
