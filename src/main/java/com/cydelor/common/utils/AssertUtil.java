package com.cydelor.common.utils;

import android.util.Log;

/**
 * Soft checks of conditions that should hold: a failed check is logged with the caller's stack,
 * and the caller goes on with its own fallback.
 */
public final class AssertUtil {
    private AssertUtil() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            Log.e("AssertUtil", "check failed", new IllegalStateException("check failed"));
        }
    }
}
