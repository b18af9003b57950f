package com.lanrovo.render.engine.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a category's localised name into the prefix its filters are shown with. A name given
 * another form with register() resolves to it; any other name stands for itself, no name for "".
 */
public final class FilterNameResolver {
    private static final FilterNameResolver INSTANCE = new FilterNameResolver();

    private final Map<String, String> names = new HashMap<>();

    private FilterNameResolver() {
    }

    public static FilterNameResolver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, String shown) {
        names.put(name, shown);
    }

    public synchronized String resolve(String name) {
        if (name == null) {
            return "";
        }
        String shown = names.get(name);
        return shown != null ? shown : name;
    }
}
