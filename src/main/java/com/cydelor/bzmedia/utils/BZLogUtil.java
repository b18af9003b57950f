/*
 * Wraps android.util.Log, putting bz_ before every tag; String.valueOf turns a null message into
 * the text null.
 */
package com.cydelor.bzmedia.utils;

import android.util.Log;

public final class BZLogUtil {
    private static final String PREFIX = "bz_";

    private BZLogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(t), t);
    }
}
