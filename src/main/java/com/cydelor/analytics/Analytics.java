/*
 * Static helpers that pass app events on to EventCollector. Each overload ends in one of two
 * calls: onEventWithParams when a parameter or map is given, and onEvent otherwise. The logEvent,
 * logEventWithParams, trackEvent, logSimpleEvent and logScreen methods forward to onEvent and add
 * nothing of their own.
 */
package com.cydelor.analytics;

import android.content.Context;

import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * App events, sent through EventCollector to the analytics services: bare, with one key/value
 * parameter, or with a parameter map.
 */
public class Analytics {

    public static void onEvent(Context context, String event) {
        EventCollector.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        // A single key and value become a one-entry map, so ("source", "home") gives
        // {source=home}.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        EventCollector.onEventWithParams(context, event, params);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        EventCollector.onEventWithParams(context, event, params);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        onEvent(context, event, key, value);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void logSimpleEvent(Context context, String event) {
        onEvent(context, event);
    }

    /** A screen shown, logged as an event of that name. */
    public static void logScreen(Context context, String screen) {
        // The screen name itself is the event name, so a screen and an event with the same name
        // are logged the same way.
        onEvent(context, screen);
    }
}
