/*
 * Holds one shared list of foreground filters read from filters/ForegroundFilter.json; when the
 * singleton is first built, each object's class value is resolved to a Filter through
 * FilterMapHelper. copyFilters returns new Filter objects built from each held filter's root and
 * name instead of the held ones.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.StickerUtil;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundFilterManager {

    private Context context;
    private List<Filter> filters;
    private FilterMapHelper filterMapHelper;
    private static ForegroundFilterManager instance;

    private ForegroundFilterManager(Context context) {
        this.context = context;
        this.filterMapHelper = FilterMapHelper.getInstance(context);
        loadForegroundFilters();
    }

    /**
     * The first caller's application context is kept; later context arguments are ignored.
     */
    public static ForegroundFilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundFilterManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadForegroundFilters() {
        try {
            String json = StickerUtil.loadStringFromFile(context, "filters/ForegroundFilter.json");
            // If the text does not parse, the exception is caught before filters is assigned, so
            // filters stays null and both getters return null.
            JSONArray filterJsonArray = new JSONArray(json);
            filters = new ArrayList<>();
            for (int i = 0; i < filterJsonArray.length(); i++) {
                JSONObject filterJsonObj = filterJsonArray.optJSONObject(i);
                if (filterJsonObj != null) {
                    String clzName = filterJsonObj.optString("class");
                    Filter filter = filterMapHelper.getFilterByPath(clzName);
                    filter.setName(filter.mRoot, filter.getName());
                    this.filters.add(filter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Filter> copyFilters() {
        if (filters == null || filters.size() == 0) {
            // Null, not an empty list, when nothing was loaded.
            return null;
        }
        List<Filter> copyFilters = new ArrayList<>();
        for (Filter filter : filters) {
            Filter copy = new Filter(context, filter.mRoot);
            copy.setName(filter.mRoot, filter.getName());
            copyFilters.add(copy);
        }
        return copyFilters;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
