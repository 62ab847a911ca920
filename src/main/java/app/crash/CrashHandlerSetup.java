/*
 * Installs a new CrashHandler as the process-wide default handler for uncaught exceptions.
 */
package app.crash;

import android.content.Context;

public class CrashHandlerSetup {

    public static void install(Context context) {
        CrashHandler handler = new CrashHandler(context);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
