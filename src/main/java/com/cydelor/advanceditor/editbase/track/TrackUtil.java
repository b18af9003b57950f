/*
 * Sends a named event, with no parameters, straight to OneEventLogger.
 */
package com.cydelor.advanceditor.editbase.track;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class TrackUtil {
    private TrackUtil() {
    }

    public static void onEvent(Context context, String event) {
        OneEventLogger.onEvent(context, event);
    }
}
