/*
 * Converts density-independent pixels to device pixels with the display's density factor.
 */
package com.lanrovo.camerabase.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Example: 1.5 dp at density 3 is 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
