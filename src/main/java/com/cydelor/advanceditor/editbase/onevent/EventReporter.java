/*
 * Wraps OneEventLogger in calls the panels use to send events, either bare, with one key and
 * value, or with a map. Category names come from OnEventHelper, so both classes return the same
 * text for a category.
 */
package com.cydelor.advanceditor.editbase.onevent;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

import java.util.Map;

/** Sends the editor panels' events. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void onEvent(Context context, String event) {
        OneEventLogger.onEvent(context, event);
    }

    public static void onEventWithParam(Context context, String event, String key, String value) {
        OneEventLogger.onEvent(context, event, key, value);
    }

    public static void onEventWithMap(Context context, String event, Map<String, String> params) {
        OneEventLogger.onEvent(context, event, params);
    }

    /**
     * Returns what OnEventHelper.getCategory returns, for example 16 gives "makeup".
     */
    public static String getCategoryName(int category) {
        return OnEventHelper.getCategory(category);
    }
}
