package com.cydelor.common.network;

/**
 * The server's clock: the device clock corrected by the offset last learnt from a server response
 * (its Date header). Until a sync it is the device clock. All values are milliseconds.
 */
public class NetworkTime {

    private static volatile long offsetMillis = 0L;

    /** Learns the server time now (milliseconds); later readings keep the same offset. */
    public static void syncTime(long serverTimeMillis) {
        if (serverTimeMillis > 0) {
            offsetMillis = serverTimeMillis - System.currentTimeMillis();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static long getCurrentTime() {
        return currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return currentTimeMillis();
    }

    public static long getTimeMillis() {
        return currentTimeMillis();
    }

    public static long getTime() {
        return currentTimeMillis();
    }

    public static long getServerTime() {
        return currentTimeMillis();
    }

    public static long currentTime() {
        return currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }
}
