/*
 * Turns dp and sp values into pixels, reads screen sizes from the context's display metrics, looks
 * up resources against the context's theme and moves work between threads. One Handler on the main
 * looper carries posted and delayed work, and one cached thread pool carries background work. Many
 * methods are aliases of a few core ones, so changing a core method changes all its aliases.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen sizes, unit conversions, resource look-ups and posting work to the main thread or to a
 * background pool.
 */
public class DisplayUtils {

    /**
     * Created when the class loads and bound to the main looper, so any thread can post to it;
     * removeCallbacks only cancels tasks posted through this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Threads are made on demand and reused once idle, so a burst of background tasks starts
     * together instead of waiting in a queue.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    // ---- units and sizes ----

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density and Math.round goes to the nearest
        // pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int pxToDp(Context context, float px) {
        // Divides by density and rounds: 27 px at density 2.625 is about 10.29, which gives 10.
        return Math.round(px / metrics(context).density);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own dimension by name; when none is found the id is 0 and a 24
        // dp estimate is used instead.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(context, 24f);
    }

    public static int getStatusBarHeightPx(Context context) {
        return getStatusBarHeight(context);
    }

    /** The offset a full-screen title bar needs below the status bar; the string id is not used. */
    public static int getOffset(Context context, int resId) {
        return getStatusBarHeight(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    // ---- resources ----

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getResString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringById(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringRes(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId, context.getTheme());
    }

    public static int getColorById(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int getColorRes(Context context, int resId) {
        return getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    public static View inflate(Context context, int layoutId) {
        // With no parent, the root element's layout_ attributes are not applied; the caller gets a
        // detached view to add to a parent itself.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    // ---- threads ----

    public static void runOnUiThread(Runnable task) {
        // Comparing loopers tells whether the caller is on the main thread; there the task runs
        // before this method returns, otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runNow(Runnable task) {
        runOnUiThread(task);
    }

    public static void post(Runnable task) {
        // Always queues, even from the main thread, so the task runs after the current message has
        // finished.
        MAIN.post(task);
    }

    public static void postTask(Runnable task) {
        MAIN.post(task);
    }

    public static void runTask(Runnable task) {
        MAIN.post(task);
    }

    /** Posted to the main queue, so it runs after the pending layout pass. */
    public static void postLayout(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void runOnBackground(Runnable task) {
        // Returns at once and the task runs on a pool thread, so it must not touch views directly.
        BACKGROUND.execute(task);
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void runAsync(Runnable task) {
        BACKGROUND.execute(task);
    }
}
