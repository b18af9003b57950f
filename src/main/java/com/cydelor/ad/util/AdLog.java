package com.cydelor.ad.util;

import android.util.Log;

import com.cydelor.intent.Logger;

/**
 * Debug and verbose logging of the display ads, printf-style like Logger.
 */
public class AdLog {

    public static final String TAG = "AdDisplay";

    public static void debug(String format, Object... args) {
        Log.d(TAG, Logger.format(format, args));
    }

    public static void verbose(String format, Object... args) {
        Log.v(TAG, Logger.format(format, args));
    }
}
