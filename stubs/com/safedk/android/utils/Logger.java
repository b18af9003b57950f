package com.safedk.android.utils;

import android.util.Log;

/**
 * A stand-in for SafeDK's Logger (the SDK is not served here): writes the message to the debug
 * log under the tag "SafeDK".
 */
public class Logger {

    public static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
