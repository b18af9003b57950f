/*
 * Sends a named event with no parameters to OneEventLogger; logEvent is the same call made through
 * track.
 */
package com.cydelor.advanceditor.editbase.track;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class ClickTracker {
    private ClickTracker() {
    }

    public static void track(Context context, String event) {
        OneEventLogger.onEvent(context, event);
    }

    public static void logEvent(Context context, String event) {
        track(context, event);
    }
}
