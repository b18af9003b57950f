/*
 * Keeps one process-wide cache of Filter objects by folder path. The first getInstance call fixes
 * the context, using the application context when there is one. getFilterByPath then creates a
 * Filter on a miss and returns the same object for later requests of that path.
 */
package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.HashMap;
import java.util.Map;

/** One Filter per folder path, made on first use and shared afterwards. */
public final class FilterMapHelper {
    private static FilterMapHelper instance;

    private final Context context;
    private final Map<String, Filter> filters = new HashMap<>();

    private FilterMapHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized FilterMapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FilterMapHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized Filter getFilterByPath(String path) {
        Filter filter = filters.get(path);
        // The lookup and the insert happen under the same lock, so two threads asking for a new
        // path share one Filter.
        if (filter == null) {
            filter = new Filter(context, path);
            filters.put(path, filter);
        }
        return filter;
    }
}
