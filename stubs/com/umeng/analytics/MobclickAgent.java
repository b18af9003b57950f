// A stand-in for the Umeng MobclickAgent (not served by the registry): it sends nothing and keeps
// what it is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static final class UMAnalyticsConfig {
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> PARAMS = Collections.synchronizedList(new ArrayList<>());
    private static volatile UMAnalyticsConfig config;

    private MobclickAgent() {
    }

    /**
     * Only stores the config; Umeng's agent also starts its reporting here.
     */
    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
    }

    public static UMAnalyticsConfig getConfig() {
        return config;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setCheckDevice(boolean check) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void enableEncrypt(boolean encrypt) {
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    /**
     * Keeps the event and a copy of its parameters (null stored as an empty map) in memory instead
     * of reporting them to Umeng.
     */
    public static void onEvent(Context context, String event, Map<String, String> params) {
        EVENTS.add(event);
        PARAMS.add(params == null ? new HashMap<>() : new HashMap<>(params));
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static List<String> getLoggedEvents() {
        return new ArrayList<>(EVENTS);
    }
}
