package com.cydelor.advanceditor.photoedit.util;

import android.os.SystemClock;

/** Drops taps that follow the previous accepted tap too closely. */
public final class ClickUtil {
    private static final long DEFAULT_INTERVAL = 500;
    private static long lastClickTime;

    private ClickUtil() {
    }

    public static boolean canClick() {
        return isValidClick(DEFAULT_INTERVAL);
    }

    /** True, and remembers the time, when at least intervalMs passed since the last accepted tap. */
    public static synchronized boolean isValidClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
