/*
 * Reads and writes booleans in the private "editor_sp" preferences file.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Boolean values of the editor's shared preferences. */
public final class SpUtils {
    private SpUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("editor_sp", Context.MODE_PRIVATE);
    }

    /**
     * The value comes back boxed as an Object, so callers cast it to Boolean.
     */
    public static Object get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        // apply stores the value in memory at once and writes the file in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
