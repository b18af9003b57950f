package com.cydelor.common.utils;

/** Whether logging is off, by the same rule LogUtils applies to its own logs. */
public final class LogConfig {
    private LogConfig() {
    }

    public static boolean isLogDisabled() {
        return AssertUtils.isDebugBuild();
    }
}
