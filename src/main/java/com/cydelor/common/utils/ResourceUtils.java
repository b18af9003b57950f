/*
 * Gives screen measures, dp-to-pixel conversion, string, color and layout look-ups, and
 * main-thread, delayed and background posting under several names. Every method except getString
 * forwards unchanged to DisplayUtils, so the names in each group behave alike: dp2px and dpToPx,
 * postDelayed and runDelayed, runOnMain, runOnMainThread and runOnUiThread, and runOnBackground
 * and runOnWorkThread.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.view.View;

/**
 * Resource look-ups, dp conversions and main/background posting, as DisplayUtils does them.
 */
public class ResourceUtils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static String getString(Context context, int resId) {
        // Read straight from the given context, so context must not be null here.
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return DisplayUtils.getColor(context, resId);
    }

    public static View inflate(Context context, int layoutId) {
        return DisplayUtils.inflate(context, layoutId);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        DisplayUtils.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        DisplayUtils.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        // Goes to the same DisplayUtils class that postDelayed and runDelayed hand their tasks to.
        DisplayUtils.removeCallbacks(task);
    }

    public static void runOnMain(Runnable task) {
        DisplayUtils.runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        DisplayUtils.runOnUiThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        DisplayUtils.runOnUiThread(task);
    }

    public static void runOnBackground(Runnable task) {
        // Both background names reach DisplayUtils.runOnBackground, which decides the thread that
        // runs the task.
        DisplayUtils.runOnBackground(task);
    }

    public static void runOnWorkThread(Runnable task) {
        DisplayUtils.runOnBackground(task);
    }
}
