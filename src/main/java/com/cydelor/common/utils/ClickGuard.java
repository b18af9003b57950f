package com.cydelor.common.utils;

import android.os.SystemClock;

/**
 * Drops a tap that comes less than 500 ms after the one before.
 */
public class ClickGuard {

    private static final long WINDOW_MS = 500L;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < WINDOW_MS;
        lastClickTime = now;
        return fast;
    }
}
