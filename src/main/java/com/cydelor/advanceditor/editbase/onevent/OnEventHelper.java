/*
 * Sends one keyed event through OneEventLogger and turns a shop category number into the text the
 * events use.
 */
package com.cydelor.advanceditor.editbase.onevent;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

public final class OnEventHelper {
    private OnEventHelper() {
    }

    public static void onEvent(Context context, String event, String key, String value) {
        OneEventLogger.onEvent(context, event, key, value);
    }

    /** The name the events give a shop category of the editor. */
    public static String getCategory(int category) {
        switch (category) {
            case 7:
                return "sticker";
            case 16:
                return "makeup";
            case 17:
                return "magic";
            // A category without a name is sent as its number, so 5 becomes "5". An unknown
            // category never gives null.
            default:
                return String.valueOf(category);
        }
    }
}
