package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen size in pixels (portrait: width is the short side), read once by initScreenSize. */
public final class ScreenSizeUtil {
    private static int screenWidth;
    private static int screenHeight;

    private ScreenSizeUtil() {
    }

    public static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
