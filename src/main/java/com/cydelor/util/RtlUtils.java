package com.cydelor.util;

import android.content.res.Resources;

public final class RtlUtils {
    private RtlUtils() {
    }

    /** A screen whose shorter side is at least 600 dp. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
