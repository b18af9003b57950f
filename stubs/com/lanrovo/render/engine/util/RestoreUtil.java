// A stand-in for the native/GL render engine's restore helper: the filter last chosen, kept in the app's preferences.
package com.lanrovo.render.engine.util;

import android.content.Context;

public final class RestoreUtil {
    private RestoreUtil() {
    }

    public static String getFilter(Context context) {
        return context.getSharedPreferences("render_restore", Context.MODE_PRIVATE).getString("filter", null);
    }
}
