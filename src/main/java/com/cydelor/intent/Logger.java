package com.cydelor.intent;

import android.util.Log;

import java.util.Locale;

/**
 * printf-style logging for the ad code. A message whose arguments don't fit its format is logged
 * as given, with the arguments appended.
 */
public class Logger {

    public static final String TAG = "AdLog";

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /** Logs an error with the caller's stack when the condition fails. */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            Log.e(TAG, "assertion failed", new IllegalStateException());
        }
    }

    public static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
