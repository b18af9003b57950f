package com.safedk.android.utils;

import android.util.Log;

/** A stand-in for the SafeDK SDK's logger: writes to the Android log. */
public final class Logger {
    private static final String TAG = "SafeDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
