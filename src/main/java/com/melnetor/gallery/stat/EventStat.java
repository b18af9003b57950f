/*
 * Writes usage events to the Android log under one tag as "event" or "event key=value"; the
 * context argument is not read.
 */
package com.melnetor.gallery.stat;

import android.content.Context;
import android.util.Log;

/** Usage events of the gallery, written to the log. */
public final class EventStat {
    private static final String TAG = "GalleryEvent";

    private EventStat() {
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEventWithParam(Context context, String event, String key, String value) {
        Log.i(TAG, event + " " + key + "=" + value);
    }

    /**
     * Same output as onEventWithParam.
     */
    public static void record(Context context, String event, String key, String value) {
        onEventWithParam(context, event, key, value);
    }
}
