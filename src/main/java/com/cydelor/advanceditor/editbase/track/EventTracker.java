/*
 * Sends editor events to OneEventLogger in three forms: with one named parameter, with a plain
 * value, or with a parameter map.
 */
package com.cydelor.advanceditor.editbase.track;

import android.content.Context;

import com.cydelor.onevent.OneEventLogger;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {
    private EventTracker() {
    }

    /**
     * The item, sub-item and type methods differ only in the parameter key, which is "item",
     * "subitem" or "type".
     */
    public static void trackItemClick(Context context, String event, String item) {
        OneEventLogger.onEvent(context, event, "item", item);
    }

    public static void trackSubItemClick(Context context, String event, String subItem) {
        OneEventLogger.onEvent(context, event, "subitem", subItem);
    }

    public static void trackTypeChoice(Context context, String event, String type) {
        OneEventLogger.onEvent(context, event, "type", type);
    }

    /** Logs an event with its category and one more key and value. */
    public static void logEvent(Context context, String event, String category, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        // A key of "category" replaces the category value put just before.
        params.put(key, value);
        OneEventLogger.onEvent(context, event, params);
    }

    /**
     * logClick, onEvent and the three-argument logEvent make the same call with a bare value.
     */
    public static void logClick(Context context, String event, String value) {
        OneEventLogger.onEvent(context, event, value);
    }

    public static void onEvent(Context context, String event, String value) {
        OneEventLogger.onEvent(context, event, value);
    }

    /**
     * Sends all three values as one map, so they arrive together on one event.
     */
    public static void onResourceEvent(Context context, String event, String category, String type, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("type", type);
        params.put("name", name);
        OneEventLogger.onEvent(context, event, params);
    }

    public static void logEvent(Context context, String event, String value) {
        OneEventLogger.onEvent(context, event, value);
    }
}
