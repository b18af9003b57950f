/*
 * Shares one timestamp across every caller, so a tap allowed anywhere blocks taps everywhere for
 * the interval. All entry points go through isClickAllowed, which is synchronized.
 */
package com.melnetor.gallery.util;

import android.os.SystemClock;

/** Lets a tap through only when enough time passed since the last tap it let through. */
public final class ClickThrottle {
    private static final long DEFAULT_INTERVAL_MS = 500L;
    /**
     * 0 means no tap has been allowed yet, so the first tap always passes.
     */
    private static long lastAllowedTime;

    private ClickThrottle() {
    }

    public static boolean isAllowed() {
        return isClickAllowed(DEFAULT_INTERVAL_MS);
    }

    public static boolean canClick() {
        return isClickAllowed(DEFAULT_INTERVAL_MS);
    }

    public static boolean canClick(long intervalMs) {
        return isClickAllowed(intervalMs);
    }

    public static synchronized boolean isClickAllowed(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Example: allowed at 1000 ms, then 1300 is refused (300 < 500) and 1600 passes (600). A
        // refused tap does not move the timestamp.
        if (lastAllowedTime != 0 && now - lastAllowedTime < intervalMs) {
            return false;
        }
        lastAllowedTime = now;
        return true;
    }
}
