package com.cydelor.common.utils;

/**
 * Build flavour flags and debug-only assertions. The app runs as a release build unless
 * setDebug(true) is called.
 */
public class AssertUtils {

    private static volatile boolean debug = false;
    private static volatile boolean beta = false;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setBeta(boolean value) {
        beta = value;
    }

    /** In a debug build a false condition throws; in a release build it is ignored. */
    public static void assertTrue(boolean condition) {
        if (!condition && debug) {
            throw new AssertionError("assertion failed");
        }
    }

    public static void check(boolean condition) {
        assertTrue(condition);
    }

    public static boolean isBeta() {
        return beta;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isDebugBuild() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    public static boolean isRelease() {
        return !debug;
    }
}
