/*
 * Lazily loads one filter category from the config.json under its root: the first getFilters call
 * runs loadConfig, which parses the JSON, picks a display name for the device locale and builds
 * one Filter per entry of "list", rooted at root/entry. The filters list doubles as the loaded
 * flag, so an empty config leaves it null and the next call retries, while a parse error keeps
 * whatever was built.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCategory extends com.cydelor.resource.ConfigResource {
    protected ArrayList<Filter> filters = null;
    private String localName = null;
    private String name = null;
    private String nameZh = null;

    public FilterCategory(Context context, String root) {
        super(context, root);
    }

    /**
     * 获取本地化名称
     */
    private String getLocalizedName(JSONObject config) throws JSONException {
        // Tries keys from most to least specific: for language zh and country CN it checks
        // name_zh_CN, then name_zh, then name, and returns null when none exists.
        String lang = Locale.getDefault().getLanguage();
        String name_country = "name_" + lang + "_" + Locale.getDefault().getCountry();
        // Read before any return, so nameZh is set whichever key supplies the localized name.
        if (config.has("name_zh")) {
            nameZh = config.getString("name_zh");
        }
        if (config.has(name_country)) {
            return config.getString(name_country);
        }
        String name = "name_" + lang;
        if (config.has(name)) {
            return config.getString(name);
        } else if (config.has("name")) {
            return config.getString("name");
        }

        return null;
    }

    @Override
    protected synchronized void loadConfig() {
        if (this.filters != null) {
            return;
        }
        int cnt;
        String cfg = loadStringFile("config.json");
        if (TextUtils.isEmpty(cfg)) {
            return;
        }

        // Assigned before parsing, so a JSONException from a missing name or list leaves a
        // non-null, partial list and loadConfig never retries.
        this.filters = new ArrayList<Filter>();
        try {
            JSONObject json_config = null;
            json_config = new JSONObject(cfg);
            this.localName = getLocalizedName(json_config);
            this.name = json_config.getString("name");
            // Without name_zh, fall back to the default name.
            if (TextUtils.isEmpty(nameZh)) {
                nameZh = this.name;
            }
            JSONArray jlist = json_config.getJSONArray("list");
            cnt = jlist.length();
            // This local shadows the field and holds the resolved prefix that each entry name is
            // appended to with no separator.
            String localName = resolvePath(this.localName);
            for (int i = 0; i < cnt; i++) {
                String f = jlist.getString(i);
                com.cydelor.mediabridgelib.bean.Filter filter = new com.cydelor.mediabridgelib.bean.Filter(this.mContext, this.mRoot + "/"
                        + f);
                filter.setName(localName + f, this.name, nameZh);
                this.filters.add(filter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String resolvePath(String name) {
        return FilterNameResolver.getInstance().resolve(name);
    }

    public ArrayList<Filter> getFilters() {
        loadConfig();

        return this.filters;
    }
}
