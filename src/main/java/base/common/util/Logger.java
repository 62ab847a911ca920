/*
 * Mirrors each message to android.util.Log and, after init names a folder, appends it to a
 * per-process log file. init and write share the class lock, so a line never goes to a half-set
 * file and lines from several threads in one process do not interleave. Until init succeeds, only
 * the system log receives messages.
 */
package base.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to android.util.Log, and also to a file once init has named a folder: one file per
 * process, lines appended as "time level/tag: message".
 */
public class Logger {

    private static File logFile;

    /**
     * May be called again to switch the file; null arguments turn file logging off.
     */
    public static synchronized void init(String folder, String processName) {
        if (folder == null || processName == null) {
            logFile = null;
            return;
        }
        File dir = new File(folder);
        // A folder that is missing and cannot be created also turns file logging off, without an
        // error.
        if (!dir.exists() && !dir.mkdirs()) {
            logFile = null;
            return;
        }
        // The process name keeps processes of one app from writing the same file.
        logFile = new File(dir, processName + ".log");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * The file is opened in append mode and closed for every line, so nothing stays buffered if
     * the process dies.
     */
    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A write failure goes only to the system log, not back through write, so it cannot
            // loop.
            Log.w("Logger", "cannot write " + logFile + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
