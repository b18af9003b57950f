/*
 * Writes to the Android debug and info logs under the given tag.
 */
package com.cydelor.advanceditor.editbase.util;

import android.util.Log;

/** Editor logging; debug takes a String.format pattern. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String format, Object... args) {
        // With no arguments the text is not put through String.format, so a "%" in a plain message
        // is logged as written.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
