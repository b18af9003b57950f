package com.cydelor.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size and the fixed offsets (in pixels) that the edit screens lay their views out with. */
public final class ScreenConstants {
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    /**
     * Where the enhancement's compare divider comes to rest after sliding in from the right edge:
     * the middle of the screen, the picture before it on the left and after it on the right.
     */
    public static final int halfScreenWidth = METRICS.widthPixels / 2;
    /** Distance of the compare handle above the bottom edge of the picture. */
    public static final int bottomOffset = dp(60);
    /** Room kept at the right edge for the compare handle. */
    public static final int rightOffset = dp(24);
    /** Half the width of the compare handle's grip, added when the handle is moved. */
    public static final int handleOffset = dp(12);
    public static final int navigationBarHeight = systemDimen("navigation_bar_height");
    public static final int bottomInset = navigationBarHeight;
    /** Extra lift of the shutter on full-screen displays. */
    public static final int bottomExtraMargin = dp(30);
    public static final int thumbnailSize = dp(36);
    public static final int thumbnailCornerRadius = dp(6);

    private ScreenConstants() {
    }

    private static int dp(int value) {
        return Math.round(value * METRICS.density);
    }

    private static int systemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
