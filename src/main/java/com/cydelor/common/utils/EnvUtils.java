package com.cydelor.common.utils;

/**
 * Which server environment the app talks to: the test environment in debug and beta builds.
 */
public class EnvUtils {

    public static boolean isTest() {
        return AssertUtils.isDebugMode() || AssertUtils.isBeta();
    }
}
