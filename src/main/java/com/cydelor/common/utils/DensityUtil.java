/*
 * Forwards each call unchanged to DisplayUtils, so conversions, screen width and thread posting
 * behave exactly as they do there.
 */
package com.cydelor.common.utils;

import android.content.Context;

/**
 * dp conversions, screen width and main/background posting, as DisplayUtils does them.
 */
public class DensityUtil {

    /**
     * dp2px, dpToPx and dip2px all reach DisplayUtils.dpToPx: 10 dp at density 2.0 gives 20 px
     * from each of them.
     */
    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        DisplayUtils.postDelayed(task, delayMillis);
    }

    public static void runOnUiThread(Runnable task) {
        DisplayUtils.runOnUiThread(task);
    }

    /**
     * Maps to runOnUiThread, which runs the task at once when already on the main thread instead
     * of queueing it.
     */
    public static void runOnMainThread(Runnable task) {
        DisplayUtils.runOnUiThread(task);
    }

    public static void runOnBackground(Runnable task) {
        DisplayUtils.runOnBackground(task);
    }
}
