package com.cydelor.resource;

import android.content.res.Resources;
import android.os.Build;

/** Device facts for the camera: model, navigation bar, multi-window mode. */
public class DeviceUtils {

    private static volatile boolean multiWindowMode;

    public static String getModel() {
        return Build.MODEL;
    }

    /** The system shows a software navigation bar. */
    public static boolean isNavigationBarSupported() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** Records whether the app runs in a split window (screen height differs from the full one). */
    public static void setMultiWindowMode(boolean inMultiWindow) {
        multiWindowMode = inMultiWindow;
    }

    public static boolean isMultiWindowMode() {
        return multiWindowMode;
    }
}
