package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/** Writes a value to the shared preferences file of this name. */
public final class PrefUtil {
    private PrefUtil() {
    }

    public static void put(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
