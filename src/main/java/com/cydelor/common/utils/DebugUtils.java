package com.cydelor.common.utils;

/**
 * The same build flags and assertion as AssertUtils.
 */
public class DebugUtils {

    public static boolean isDebug() {
        return AssertUtils.isDebugMode();
    }

    public static boolean isBeta() {
        return AssertUtils.isBeta();
    }

    public static void assertTrue(boolean condition) {
        AssertUtils.assertTrue(condition);
    }
}
