/*
 * Converts dp to whole pixels by rounding dp times the display density, so 10 dp at 1.5 gives 15
 * px.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

public final class EditorUtils {
    private EditorUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
