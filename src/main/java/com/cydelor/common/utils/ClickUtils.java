package com.cydelor.common.utils;

import android.os.SystemClock;

/**
 * Tells a repeated tap within a short window from a real one.
 */
public class ClickUtils {

    private static final long FAST_CLICK_MS = 500L;
    private static final long FAST_DOUBLE_CLICK_MS = 800L;
    private static long lastClickTime;
    private static long lastDoubleClickTime;

    /** True when the previous tap came less than 500 ms ago; the first tap is never fast. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastDoubleClickTime != 0 && now - lastDoubleClickTime < FAST_DOUBLE_CLICK_MS;
        lastDoubleClickTime = now;
        return fast;
    }
}
