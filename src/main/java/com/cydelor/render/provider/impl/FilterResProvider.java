/*
 * Looks up filters in a name-keyed map of (folder path, list position) pairs given at
 * construction. getPath returns the folder, or null for an unknown name.
 */
package com.cydelor.render.provider.impl;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

/** Finds a filter's resource folder and list position by the filter's name. */
public class FilterResProvider {
    private final Context context;
    private final Map<String, Pair<String, Integer>> filters;

    public FilterResProvider(Context context, HashMap<String, Pair<String, Integer>> filters) {
        this.context = context;
        this.filters = filters;
    }

    public String getPath(String name) {
        Pair<String, Integer> p = filters.get(name);
        return p == null ? null : p.first;
    }
}
