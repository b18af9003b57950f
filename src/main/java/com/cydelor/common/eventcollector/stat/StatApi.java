/*
 * The calls one analytics service must answer; EventCollector uses setup, init and the two logging
 * methods.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;

import java.util.Map;

/**
 * One analytics service that EventCollector sends events to.
 */
public interface StatApi {
    /**
     * addStatApi calls this before init, even when init then fails.
     */
    void setup(Context context);

    boolean init(Context context);

    void logEvent(Context context, String event);

    void logEventWithParams(Context context, String event, Map<String, String> map);

    void onPause(Context context);

    void onResume(Context context);

    void setDebugMode(Boolean debug);

    void setUserProperty(Context context, String property, String value);
}
