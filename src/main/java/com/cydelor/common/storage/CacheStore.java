package com.cydelor.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept as JSON in the "cache_store" preferences, by key.
 */
public class CacheStore {

    private static volatile CacheStore instance;
    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore(context);
                }
            }
        }
        return instance;
    }

    /** Stores the list; a null list removes the key. */
    public void putList(String key, List<?> list) {
        if (list == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, JsonUtils.toJson(list)).apply();
        }
    }

    public void saveList(String key, List<?> list) {
        putList(key, list);
    }

    /** The stored list of clazz items; an empty list when none is stored or it no longer reads. */
    public <T> List<T> getList(String key, Class<T> clazz) {
        List<T> list = JsonUtils.fromJsonList(prefs.getString(key, null), clazz);
        return list == null ? new ArrayList<>() : list;
    }
}
