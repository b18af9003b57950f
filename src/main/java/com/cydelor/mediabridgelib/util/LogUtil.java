/*
 * Logging helpers: logV passes messages to Log.v, and startLogTime and stopLogTime time a section
 * by key, logging the cost under a fixed tag.
 */
package com.cydelor.mediabridgelib.util;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public final class LogUtil {
    private static final String TAG = "mediabridge";
    /**
     * Start times by key. The concurrent map lets threads time different keys, and starting a key
     * again overwrites its start.
     */
    private static final ConcurrentHashMap<String, Long> START_TIMES = new ConcurrentHashMap<>();

    private LogUtil() {
    }

    public static void logV(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void startLogTime(String key) {
        START_TIMES.put(key, System.currentTimeMillis());
    }

    /** Logs the milliseconds since startLogTime(key); returns them, or -1 without a start. */
    public static long stopLogTime(String key) {
        // remove makes each start good for a single stop; a second stop returns -1.
        Long start = START_TIMES.remove(key);
        if (start == null) {
            return -1;
        }
        long cost = System.currentTimeMillis() - start;
        Log.d(TAG, key + " cost " + cost + " ms");
        return cost;
    }
}
