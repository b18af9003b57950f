/*
 * Static pass-throughs that forward analytics events to EventCollector with the caller's context,
 * carrying no parameters, one key/value pair, or a caller-built map.
 */
package com.cydelor.analytics;

import android.content.Context;

import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;

public class EventTracker {
    public static void sendEvent(Context context, String eventName){
        EventCollector.onEvent(context, eventName);
    }

    /**
     * Wraps the single key/value pair in a new one-entry map, so callers with one parameter need
     * not build a map themselves.
     */
    public static void sendEventWithParam(Context context, String event_id, String key, String param) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, param);
        EventCollector.onEventWithParams(context, event_id, params);
    }

    public static void sendEventWithParams(Context context, String event_id, HashMap<String, String> paramMap) {
        EventCollector.onEventWithParams(context, event_id, paramMap);
    }
}
