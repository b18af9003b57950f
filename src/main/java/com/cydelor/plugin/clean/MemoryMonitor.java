/*
 * Reports the fraction of RAM in use, (total - available) / total, taken from
 * ActivityManager.MemoryInfo on API 16 and later and from /proc/meminfo before that. When no
 * ActivityManager is returned, or /proc/meminfo gives a total of 0, the result is 0.3.
 */
package com.cydelor.plugin.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.cydelor.plugin.clean.memory.MemInfoReader;

class MemoryMonitor {
    private float threshold = 0.3f;

    public float getUsedRatio(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        float result = 0.3f;
        if (manager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);

            long total;
            long avail;
            if (Build.VERSION.SDK_INT >= 16) {
                total = memoryInfo.totalMem;
                avail = memoryInfo.availMem;
                // For example, a total of 4000 MB with 1000 MB available gives 0.75, which
                // CleanManager turns into 75.
                result = (total - avail) * 1.0f / total;
            } else {
                total = MemInfoReader.getTotalMemory();
                avail = MemInfoReader.getAvailableMemory();
                if (0 == total) {
                    // Fallback used when the total could not be read.
                    result = threshold;
                } else {
                    result = (total - avail) * 1.0f / total;
                }
            }
        }
        return result;
    }

    private static class InstanceHolder {
        private static final MemoryMonitor instance = new MemoryMonitor();
    }

    public static MemoryMonitor getInstance() {
        return InstanceHolder.instance;
    }
}
