package com.jaltatia.ipc.app;

import android.os.Environment;

/**
 * Where the app keeps its files, and the names its pickers and repeat texts show.
 */
public class IpcAppSettings {
    private static final String APP_FOLDER = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.jaltatia.tphome/files";

    public static String logFolder = APP_FOLDER + "/log";
    public static String downloadFolder = APP_FOLDER + "/download";
    public static String crashFolder = APP_FOLDER + "/crash";

    /**
     * Monday first: entry n is bit n of a weekday mask.
     */
    public static String[] weekDayNames = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /**
     * Entry 0 is "no repeat"; entry n (n > 0) repeats n times.
     */
    public static String[] recordCountNames = {"No repeat", "1 time", "2 times", "3 times", "4 times",
            "5 times", "6 times", "7 times", "8 times", "9 times", "10 times"};
}
