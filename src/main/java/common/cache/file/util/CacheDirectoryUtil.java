package common.cache.file.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its caches: the app's own cache folder, which the system may clear.
 */
public class CacheDirectoryUtil {

    public static File getRootDir(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
