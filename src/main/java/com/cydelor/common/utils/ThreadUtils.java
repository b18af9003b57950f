package com.cydelor.common.utils;

/**
 * Background and delayed main-thread posting, as DisplayUtils does it.
 */
public class ThreadUtils {

    public static void runInBackground(Runnable task) {
        DisplayUtils.runOnBackground(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        DisplayUtils.postDelayed(task, delayMillis);
    }
}
