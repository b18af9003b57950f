package com.cydelor.justshot.template.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    private static final long GB = 1024L * 1024 * 1024;

    /** The device's total memory in bytes, 0 when it can't be read. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** 0 to 3 by total memory (under 2, 3, 4 GB, then more); -1 when the total can't be read. */
    public static int getDeviceLevel(Context context) {
        long total = getTotalMemory(context);
        if (total <= 0) {
            return -1;
        }
        if (total < 2 * GB) {
            return 0;
        }
        if (total < 3 * GB) {
            return 1;
        }
        return total < 4 * GB ? 2 : 3;
    }
}
