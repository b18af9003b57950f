package com.lanrovo.camerabase.utils;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** dp to whole pixels, rounded: 110 dp at density 2 gives 220. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
