package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/** Remembers which one-time guides of the editor were shown. */
public final class PrefUtils {
    private PrefUtils() {
    }

    public static void markShown(Context context, String key) {
        PrefUtil.put(context, "editor_guides", key, true);
    }
}
