/*
 * Writes tagged messages to the Android log at verbose, debug, info, warn and error level, and
 * times named steps. Every level method, whatever its alias, passes its priority to write(), which
 * picks the tag and text and prints one entry through Log.println; only logResponse goes to
 * LogUtils instead. The timers map is shared by beginTimer and endTimer, which both hold the class
 * lock, and a name must be begun before it can be ended.
 */
package com.cydelor.common.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Tagged logging at each level under the names the code calls. A Throwable message is logged
 * with its stack trace.
 */
public class LogUtil {

    /**
     * Start times in wall-clock milliseconds, keyed by timer name; an entry lives from beginTimer
     * until endTimer removes it.
     */
    private static final Map<String, Long> timers = new HashMap<>();

    public static void v(String tag, Object msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, Object msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void logVerbose(String tag, Object msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, Object msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logD(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logValue(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object msg) {
        write(Log.WARN, tag, msg);
    }

    public static void warn(String tag, Object msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Object msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        write(Log.ERROR, tag, e);
    }

    public static void logResponse(Response<?> response) {
        LogUtils.logResponse(response);
    }

    public static synchronized void beginTimer(String name) {
        // Beginning a name that is already running overwrites its start time, so only the latest
        // begin counts.
        timers.put(name, System.currentTimeMillis());
    }

    /** Logs the time since beginTimer(name) and returns it; -1 when no timer runs. */
    public static synchronized long endTimer(String name) {
        // remove() both reads and ends the timer, so a second endTimer for the same name returns
        // -1.
        Long start = timers.remove(name);
        if (start == null) {
            return -1;
        }
        // E.g. begun at 1000 ms and ended at 1250 ms gives 250, logged as "name cost 250ms" under
        // the tag Performance.
        long cost = System.currentTimeMillis() - start;
        write(Log.DEBUG, "Performance", name + " cost " + cost + "ms");
        return cost;
    }

    private static void write(int priority, String tag, Object msg) {
        // A null tag becomes "LogUtil"; a Throwable prints its full stack trace, and anything else
        // prints its String.valueOf, so a null message logs the text "null".
        String safeTag = tag == null ? "LogUtil" : tag;
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
        }
        Log.println(priority, safeTag, text);
    }
}
