/*
 * Reports whether the previous call came within 500 ms; every call resets the timestamp, so the
 * first call returns false.
 */
package com.cydelor.plugin.clean.memory;

public class RapidClickChecker {
    private static long lastClickTime = 0;

    public static synchronized boolean isRapidClick() {
        long now = System.currentTimeMillis();
        boolean isFastDoubleClick = (now - lastClickTime) <= 500;
        lastClickTime = now;
        return isFastDoubleClick;
    }
}
