package com.cydelor.util;

import android.os.Build;

/** Facts about the device the app runs on. */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
