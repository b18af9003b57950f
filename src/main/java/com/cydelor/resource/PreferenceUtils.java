package com.cydelor.resource;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Writes one value into a named SharedPreferences file, with the putter that fits its type
 * (String, Integer, Long, Boolean, Float, Set of String); null removes the key.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void put(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
