/*
 * Both entry points drop a null or empty event name, call every registered service, then pass the
 * event to store, which forwards it to EventReporter only while AutoEventCollector collects;
 * logEvent is the same as onEvent.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;

import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.report.EventReporter;
import com.cydelor.common.eventcollector.stat.StatApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each event to every analytics service added with addStatApi, and, once the
 * AutoEventCollector is started, stores it for the heartbeat upload too.
 */
public class EventCollector {

    /**
     * Copy-on-write, so a service added from another thread cannot break a loop that is sending an
     * event.
     */
    private static final List<StatApi> STATS = new CopyOnWriteArrayList<>();

    /** Sets the service up, and adds it when its init succeeds. */
    public static boolean addStatApi(Context context, StatApi api) {
        // setup runs even when init then fails; such a service is not added and gets no events.
        api.setup(context);
        if (!api.init(context)) {
            return false;
        }
        STATS.add(api);
        return true;
    }

    public static void onEvent(Context context, String event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        for (StatApi api : STATS) {
            api.logEvent(context, event);
        }
        store(event, null);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        if (event == null || event.isEmpty()) {
            return;
        }
        // Null or empty parameters go to logEvent on each service, not to logEventWithParams.
        if (params == null || params.isEmpty()) {
            onEvent(context, event);
            return;
        }
        for (StatApi api : STATS) {
            api.logEventWithParams(context, event, params);
        }
        store(event, params);
    }

    private static void store(String event, Map<String, String> params) {
        if (AutoEventCollector.getInstance().isCollectEnabled()) {
            // The parameters are copied into a new map, a null map becoming an empty one.
            EventReporter.reportCustom("custom", event, params == null ? new HashMap<>() : new HashMap<>(params));
        }
    }
}
