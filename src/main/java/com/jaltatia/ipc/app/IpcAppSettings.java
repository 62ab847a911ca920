package com.jaltatia.ipc.app;

import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.io.File;

/**
 * App-wide folders and display names. Read only after IpcApplication.onCreate has set instance:
 * the values come from the application's files dir and string resources.
 */
public class IpcAppSettings {
    private static final String FILES_DIR = IpcApplication.instance.getFilesDir().getPath();

    public static String logFolder = FILES_DIR + File.separator + "log";
    public static String downloadFolder = FILES_DIR + File.separator + "download";
    public static String crashFolder = FILES_DIR + File.separator + "crash";

    /**
     * Monday first, so index n matches bit n of a weekday mask; the same names IpcUtils uses.
     */
    public static String[] weekDayNames = IpcUtils.WEEK_DAY_NAMES;

    /**
     * Row 0 is the endless cycle (loopCount -1); row n is n cycles.
     */
    public static String[] recordCountNames = buildRecordCountNames(99);

    private static String[] buildRecordCountNames(int maxCount) {
        String[] names = new String[maxCount + 1];
        names[0] = IpcApplication.instance.getString(R.string.work_mode_cycle_forever);
        for (int i = 1; i <= maxCount; i++) {
            names[i] = i + IpcApplication.instance.getString(R.string.common_times);
        }
        return names;
    }
}
