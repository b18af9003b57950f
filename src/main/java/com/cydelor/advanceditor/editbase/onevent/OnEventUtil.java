/*
 * Logs a bare event through OneEventLogger and names an editor panel number for the events.
 */
package com.cydelor.advanceditor.editbase.onevent;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class OnEventUtil {
    private OnEventUtil() {
    }

    public static void logEvent(Context context, String event) {
        OneEventLogger.logEvent(context, event);
    }

    /** The event category of an editor panel number (the numbers the main menu opens). */
    public static String categoryOf(int which) {
        switch (which) {
            case 2:
                return "stamp";
            case 4:
                return "filter";
            case 20:
                return "rotate";
            case 23:
                return "magic";
            case 49:
                return "makeup";
            case 54:
                return "reshape";
            // Any panel number not listed, such as 3, falls under "edit", so the result is never
            // null.
            default:
                return "edit";
        }
    }
}
