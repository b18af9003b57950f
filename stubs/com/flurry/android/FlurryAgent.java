// A stand-in for the Flurry Analytics agent (not served by the registry): it sends nothing and
// keeps what it is sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> PARAMS = Collections.synchronizedList(new ArrayList<>());
    private static volatile String apiKey;
    private static volatile boolean logEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> params) {
        EVENTS.add(event);
        PARAMS.add(params == null ? new HashMap<>() : new HashMap<>(params));
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static List<String> getLoggedEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static final class Builder {
        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
