package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class BZFileUtil {
    private BZFileUtil() {
    }

    /** A new file path for a temporary JPEG in the app's cache folder. */
    public static String createTmpPicPath(Context context) {
        File dir = new File(context.getCacheDir(), "tmp_pic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Free space of the data partition, in MB. */
    public static long getDataDirLeftSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / (1024L * 1024L);
    }
}
