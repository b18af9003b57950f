package com.cydelor.common.network;

/** The time on the server's clock; the work is NetworkTime's, synced from the server's replies. */
public final class ServerClock {
    private ServerClock() {
    }

    public static long currentTimeMillis() {
        return NetworkTime.currentTimeMillis();
    }
}
