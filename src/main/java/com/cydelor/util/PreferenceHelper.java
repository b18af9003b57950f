/*
 * Stores and reads SharedPreferences values, choosing the typed getter or putter from the runtime
 * class of the value or default. The prefName methods open that file through a static application
 * context, which init sets or which is taken from AppContexts on first use. The methods that take
 * a context always use the common_config file. Objects are stored as JSON text through JsonUtils.
 * Writes use apply, so the file is written after the call returns.
 */
package com.cydelor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.utils.JsonUtils;

import java.util.Set;

/**
 * Typed SharedPreferences access. A value is stored and read back by the type of the value (or
 * default) given: String, Boolean, Integer, Long, Float, or a String set. The calls without a
 * context use the application context set by init (or, before that, the running application).
 */
public class PreferenceHelper {

    private static final String DEFAULT_PREFS = "common_config";
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Resolves the context once and caches it. If neither init nor AppContexts supplies one, the
     * call throws, and later calls try again.
     */
    private static Context context() {
        if (appContext == null) {
            appContext = AppContexts.app();
            if (appContext == null) {
                throw new IllegalStateException("PreferenceHelper has no application context yet");
            }
        }
        return appContext;
    }

    public static Object getValue(String key, Object defValue, String prefName) {
        return read(context().getSharedPreferences(prefName, Context.MODE_PRIVATE), key, defValue);
    }

    public static void setValue(String key, Object value, String prefName) {
        write(context().getSharedPreferences(prefName, Context.MODE_PRIVATE), key, value);
    }

    public static void putValue(String key, Object value, String prefName) {
        setValue(key, value, prefName);
    }

    /**
     * T comes from defValue, so a value stored under another type falls back to defValue inside
     * read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        return (T) read(prefs(context), key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        write(prefs(context), key, value);
    }

    /** Stores the object as JSON. */
    public static void putObject(Context context, String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key.
        prefs(context).edit().putString(key, value == null ? null : JsonUtils.toJson(value)).apply();
    }

    /** The object stored by putObject; null when none or when it no longer reads as clazz. */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        return JsonUtils.fromJson(prefs(context).getString(key, null), clazz);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private static Object read(SharedPreferences sp, String key, Object defValue) {
        try {
            if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Set) {
                return sp.getStringSet(key, (Set<String>) defValue);
            }
            // Any other default, such as a Double 2.5, reads as a string with default "2.5"; a
            // null default stays null.
            return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    @SuppressWarnings("unchecked")
    private static void write(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // A null value deletes the key, so a later read returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types are stored as text, so a Double 2.5 reads back only through a String
            // default, as "2.5".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
