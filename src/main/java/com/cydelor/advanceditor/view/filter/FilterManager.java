package com.cydelor.advanceditor.view.filter;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.provider.AppContext;
import com.lanrovo.render.engine.filter.FilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes filters by name from the filter list; an unknown name, or the plain GPU filter, gives the origin filter. */
public class FilterManager {
    private static FilterManager instance;
    private final Map<String, Filter> created = new HashMap<>();
    private final List<LocalDataListener> listeners = new ArrayList<>();

    /** Told the filters that come with the app (its own copy of the list). */
    public interface LocalDataListener {
        void onLocalDataLoaded(List<Filter> filters);
    }

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    public synchronized Filter createFilter(String id) {
        Filter filter = created.get(id);
        if (filter == null) {
            FilterFactory.init(AppContext.getContext());
            for (Filter f : FilterFactory.getFilterList()) {
                if (id.equals(f.getEnglishName())) {
                    filter = f;
                    break;
                }
            }
            if (filter == null) {
                filter = FilterFactory.getOriginFilter();
            }
            created.put(id, filter);
        }
        return filter;
    }

    /** Registers the listener and hands it the app's filters at once. */
    public void addListener(LocalDataListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        FilterFactory.init(AppContext.getContext());
        listener.onLocalDataLoaded(new ArrayList<>(FilterFactory.getFilterList()));
    }

    public synchronized void removeListener(LocalDataListener listener) {
        listeners.remove(listener);
    }

    public synchronized void release() {
        created.clear();
    }
}
