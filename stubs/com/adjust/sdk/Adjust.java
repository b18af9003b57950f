// A stand-in for the Adjust SDK (not served by the registry): it sends nothing, keeps the config
// it was started with and the events it is sent, and has no Adjust device id.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {

    private static volatile AdjustConfig config;
    private static volatile boolean resumed;
    private static final List<AdjustEvent> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        EVENTS.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The Adjust device id comes from Adjust's servers, which this build never reaches. */
    public static String getAdid() {
        return null;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(EVENTS);
    }
}
