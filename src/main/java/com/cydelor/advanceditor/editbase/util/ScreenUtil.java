/*
 * Returns the width in pixels of the system display, which needs no Context.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.res.Resources;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
