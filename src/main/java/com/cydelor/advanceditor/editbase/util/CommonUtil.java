package com.cydelor.advanceditor.editbase.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class CommonUtil {
    /** Release build. */
    public static final boolean DEBUG = false;

    /** True when the device language is written right to left. */
    public static final boolean isRtl = isRtl();

    /** A picture handed from an editor panel to the dialog it opens; its owner recycles it. */
    public static Bitmap sharedBitmap;

    private CommonUtil() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
