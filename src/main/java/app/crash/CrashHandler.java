/*
 * Records an uncaught exception as a crash file when logging is enabled, then closes all
 * activities and ends the process. The handler keeps whatever default handler existed when it was
 * constructed, and uncaughtException uses it only to decide whether to flush cached data before
 * exiting. saveCrashLog writes the top-level stack trace, then the trace of each nested cause,
 * into a file under IpcAppSettings.crashFolder named after the current second.
 */
package app.crash;

import android.content.Context;
import android.util.Log;

import base.common.util.AppUtils;

import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.util.DataRecordUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理类(处理在Android中支持应用日志)
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = CrashHandler.class.getSimpleName();

    private Context context;

    /**
     * Captured in the constructor, so it holds the handler that was the default before this one is
     * installed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }


    private void saveCrashLog(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        while( cause != null ) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();

        try {
            File folder = new File(IpcAppSettings.crashFolder);
            boolean isFolderExist = folder.exists();
            // Creates the crash folder and any missing parents on first use; if that fails,
            // nothing is written and only a warning is logged.
            if( !isFolderExist ) {
                isFolderExist = folder.mkdirs();
            }

            if( isFolderExist ) {
                SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss" );
                Date date = new Date();
                // The name follows the yyyy-MM-dd-HH-mm-ss pattern plus .crash, so two crashes
                // within the same second map to the same file.
                File file = new File( folder, dateFormat.format(date) + ".crash" );
                if( !file.exists() ) {
                    try {
                        file.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream( file );
                        outputStream.write(writer.toString().getBytes());
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An existing file with that name is opened without append mode, so its
                    // content is replaced, not extended.
                    FileOutputStream outputStream = new FileOutputStream( file );
                    outputStream.write(writer.toString().getBytes());
                    outputStream.close();
                }
            } else {
                Log.w( TAG, "log folder is not exists" );
            }
        } catch ( Exception e ) {
            Log.e( TAG, "an error occured while writing file...", e );
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (AppUtils.isLogEnabled(context)) {
            // The log is written before the activities are finished, because nothing after
            // System.exit runs.
            saveCrashLog( ex );
        }
        IpcApplication.instance.finishAllActivities();
        if( defaultHandler != null ) {
            DataRecordUtils.flushCache();
        }
        // Ends the process with status 0, so no other handler runs after this one.
        System.exit(0);
    }
}
