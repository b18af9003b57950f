/*
 * Writes a message to the Android debug log under a tag.
 */
package com.cydelor.advanceditor.editbase.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
