package com.cydelor.mediabridgelib.util;

public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** Waits for the thread to end; an interrupt ends the wait and is kept on the calling thread. */
    public static void joinThreadSilently(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
