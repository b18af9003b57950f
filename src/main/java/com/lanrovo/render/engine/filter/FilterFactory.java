/*
 * Keeps one process-wide, ordered list of filters and their categories in static state, persisted
 * to a private SharedPreferences file as a count key plus one path key per index. init must run
 * first, since it alone sets appContext; it also migrates the legacy category_list entry into the
 * current keys, placing preset default filters first and putting bling and particle filters after
 * purity. getFilterList then returns the cached list, reloads a saved one, or rebuilds it from
 * stored or built-in categories, while refreshCategories keeps the category list covering every
 * filter's folder. Favorites are read back and pruned against the filter list.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    private static final String TAG = "FilterFactory";
    /**
     * Matched exactly and case-sensitively by isKnownStyle.
     */
    private static final String[] styleNames = new String[]{"art", "film", "time", "leica", "color", "old", "lomo", "fresh", "shine", "bling"};
    private static boolean initialized;
    /**
     * Shared by every static method below; init, getFilterList and refreshCategories replace these
     * lists, and init reorders the categories' own filter lists in place.
     */
    private static List<FilterCategory> categoryList;
    private static List<Filter> filterList;
    private static List<Filter> favoriteFilters;
    // Save origin categories
    private static FilterCategory originCategory;
    /**
     * Created once by getDefaultCategories and reused, so every call hands back the same category
     * objects and their loaded filter lists.
     */
    private static FilterCategory defaultCategory;
    private static FilterCategory flowerCategory;
    private static FilterCategory sexCategory;
    private static FilterCategory smileCategory;
    private static FilterCategory sunCategory;
    private static FilterCategory particleCategory;
    private static FilterCategory originCategories[];
    private static FilterCategory multiExpoCategory;
    private static FilterCategory videomagicCategory;
    // special categories
    private static FilterCategory extraCategory;
    /**
     * preset filter paths
     */
    private static String blingFilterPaths[] = new String[]{
            "filters/bling/Origin",
            "filters/bling/Multi",
            "filters/bling/Gold"};
    /**
     * Preset order that init moves to the front of the particle category's own list.
     */
    private static String particleFilterPaths[] = new String[]{
            "filters/particle/star",
            "filters/particle/snow",
            "filters/particle/flower",
            "filters/particle/music",
            "filters/particle/Ariel",
            "filters/particle/Elsa",
            "filters/particle/Aurora",
            "filters/particle/Belle"};
    /**
     * Preset order that init places at the start of the default category's filters.
     */
    private static String defaultFilterPaths[] = new String[]{
            "filters/default/Girly",
            "filters/default/new001",
            "filters/default/miracle",
            "filters/default/new002",
            "filters/default/Glimmer",
            "filters/default/new2",
            "filters/default/purity",
            "filters/default/violet"};

    /**
     * Each is created on first use by its getter and then reused.
     */
    public static Filter colorAdjustFilter;
    public static Filter blurFilter;
    public static Filter mixBlurFilter;

    private static Context appContext;
    /**
     * Created by whichever loader or saver runs first; all of them use the same FilterFactory
     * file.
     */
    private static SharedPreferences prefs;


    /**
     * Runs once: initialized is set even when no legacy data exists, so later calls return at
     * once. Without a legacy category_list count, filterList stays unset here and getFilterList
     * builds it later.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }

        // Save context.
        appContext = context;
        // Load category list.
        categoryList = loadCategories("category_list");

        if (categoryList != null && categoryList.size() != 0) {
            filterList = new ArrayList<Filter>();

            List<Filter> defaultFilters = null;
            List<Filter> blingFilters = null;
            List<Filter> particleFilters = null;

            for (FilterCategory category : categoryList) {
                // The default category has no continue, so its filters are flattened here too and
                // moved below; bling and particle are held back to be inserted after purity.
                if (category.getPath().equals("filters/default")) {
                    defaultFilters = category.getFilters();
                }
                if (category.getPath().equals("filters/bling")) {
                    blingFilters = category.getFilters();
                    continue;
                }
                if (category.getPath().equals("filters/particle")) {
                    particleFilters = category.getFilters();
                    continue;
                }
                if (category.getFilters() != null) {
                    filterList.addAll(category.getFilters());
                }
            }

            // Preset default filters go first.
            if (defaultFilters != null && defaultFilters.size() > 0) {
                // Taken before removal so the reordered defaults go back to the same slot; with
                // one origin filter ahead of them, this is 1.
                int defaultStartIndex = filterList.indexOf((defaultFilters.get(0)));
                filterList.removeAll(defaultFilters);

                // defaultFilters is the category's own cached list, so building presets by path,
                // removing matching entries and prepending the presets reorders that category too:
                // with path-based equality, [a, purity, Girly] becomes the eight presets followed
                // by a.
                List<Filter> defaultFs = new ArrayList<Filter>(defaultFilters.size());
                for (String path : defaultFilterPaths) {
                    Filter filter = new Filter(context, path);
                    defaultFs.add(filter);
                    defaultFilters.remove(filter);
                }
                defaultFilters.addAll(0, defaultFs);
                filterList.addAll(defaultStartIndex, defaultFilters);
            }
            // Insert bling and particle filters after purity filter.
            int purityFilterIndex = filterList.indexOf(new Filter(context, "filters/default/purity"));
            if (purityFilterIndex != -1) {
                int insertIndex = purityFilterIndex + 1;
                List<Filter> bfs = mergeFilters(blingFilterPaths, blingFilters);
                if (bfs != null && bfs.size() > 0) {
                    filterList.addAll(insertIndex, bfs);
                    // Advanced so particle filters follow the bling block: purity at 5 and three
                    // bling filters put the particle filters from index 9.
                    insertIndex += bfs.size();
                }
                List<Filter> pfs = mergeFilters(particleFilterPaths, particleFilters);
                if (pfs != null && pfs.size() > 0) {
                    filterList.addAll(insertIndex, pfs);
                }
            }

            // Writes the migrated list and categories under the current keys; saveFilters skips a
            // null or empty favorites list.
            saveAll();
            // Drop the legacy category list.
            removeCategories(categoryList, "category_list");
        }

        initialized = true;
    }

    /**
     * Exact, case-sensitive match on the category path; null before categories are loaded or for
     * an empty path.
     */
    public static FilterCategory findCategory(String path) {
        if (categoryList == null) {
            return null;
        }
        if (!TextUtils.isEmpty(path)) {
            for (FilterCategory c : categoryList) {
                if (c.getPath().equals(path)) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Reads the count under the key and each path under key plus index, e.g. category_list0,
     * category_list1. Returns null without a context or with a count of 0; entries read as empty
     * are skipped, so the list can be shorter than the count. Categories stay unloaded until
     * getFilters is called on them.
     */
    private static List<FilterCategory> loadCategories(String filecategory) {
        if (appContext == null) {
            return null;
        }
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        int length = prefs.getInt(filecategory, 0);
        Log.v(TAG, "getCategoryList:" + length);
        if (length == 0) {
            return null;
        }

        List<FilterCategory> list = new ArrayList<FilterCategory>();
        for (int i = 0; i < length; i++) {
            String path = prefs.getString(filecategory + i, "");
            if (path != "")
                list.add(new FilterCategory(appContext, path));
        }
        return list;
    }

    /**
     * Cached after the first call and built with whatever appContext holds at that moment.
     */
    public static Filter getColorAdjustFilter() {
        if (colorAdjustFilter == null) {
            colorAdjustFilter = new Filter(appContext, "PhotoEditorSDK" + "/" + "colorAdjust");
        }
        return colorAdjustFilter;
    }

    /**
     * Same layout as loadCategories under favorite_filter_list, building Filters instead of
     * categories.
     */
    private static List<Filter> loadFavoriteFilters() {
        if (appContext == null) {
            return null;
        }
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        int length = prefs.getInt("favorite_filter_list", 0);
        Log.v(TAG, "getFavoriteFilterListLength:" + length);
        if (length == 0) {
            return null;
        }

        List<Filter> list = new ArrayList<Filter>();
        for (int i = 0; i < length; i++) {
            String path = prefs.getString("favorite_filter_list" + i, "");
            if (path != "") {
                Filter filter = new Filter(appContext, path);
                list.add(filter);
            }
        }

        return list;
    }

    private static List<Filter> loadFilters(String fileName) {
        if (appContext == null) {
            return null;
        }
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        int length = prefs.getInt(fileName, 0);
        if (length == 0) {
            return null;
        }

        List<Filter> list = new ArrayList<Filter>();
        for (int i = 0; i < length; i++) {
            String path = prefs.getString(fileName + i, "");
            if (!TextUtils.isEmpty(path)) {
                list.add(new Filter(appContext, path));
            }
        }
        return list;
    }

    /**
     * Loaded once and cached, falling back to an empty list when nothing is stored. Entries no
     * longer in filterList are dropped from the cached list but not saved until saveAll; with any
     * favorites present, filterList must already be set, since contains is called on it.
     */
    public static List<Filter> getFavoriteFilters() {
        if (favoriteFilters == null) {
            favoriteFilters = loadFavoriteFilters();
        }
        if (favoriteFilters == null) {
            favoriteFilters = new ArrayList<Filter>();
        }

        List<Filter> invalidFilter = new LinkedList<Filter>();
        for (Filter filter : favoriteFilters) {
            if (!filterList.contains(filter)) {
                invalidFilter.add(filter);
            }
        }
        favoriteFilters.removeAll(invalidFilter);
        return favoriteFilters;
    }

    /**
     * Rebuilds only when filterList is null or empty. A list saved by init's migration is loaded
     * as saved. Otherwise it refreshes the categories, falls back to the default ones, flattens
     * them, then puts particle and classic filters after purity, or at the end when purity is
     * missing.
     */
    public static List<Filter> getFilterList() {
        if (filterList == null || (filterList != null && filterList.size() == 0)) {
            List<Filter> particleFilters=null;

            // A stored list takes priority over the category layout; refreshCategories then adds a
            // category for any filter folder not yet listed.
            List<Filter> savedFilters = loadFilters("filter_list_20180424");
            if (savedFilters != null && savedFilters.size() > 0) {
                filterList = savedFilters;
                refreshCategories();
                return filterList;
            }

            filterList = new ArrayList<Filter>();

            // reload category list
            refreshCategories();
            // load default category list
            if (categoryList == null || (categoryList != null && categoryList.size() == 0)) {
                if (categoryList == null) {
                    categoryList = new ArrayList<FilterCategory>();
                }

                FilterCategory[] cs = getDefaultCategories();
                if (cs != null) {
                    for (int i = 0; i < cs.length; i++) {
                        if (cs[i] != null) {
                            categoryList.add(cs[i]);
                        }
                    }

                    saveCategories(appContext, categoryList, "category_list_20180424");
                }
            }

            List<Filter> classicFs = null;
            // Particle and classic categories are held out of the flattening and placed after
            // purity below; every other category is appended in list order.
            for (FilterCategory category : categoryList) {
                if (category.getPath().equals("filters/particle")) {
                    particleFilters = category.getFilters();
                    continue;
                } else if (category.getPath().equals("filters/classic")) {
                    classicFs = category.getFilters();
                    continue;
                }
                if (category.getFilters() != null) {
                    filterList.addAll(category.getFilters());
                }
            }

            int insertIndex = -1;
            int purityFilterIndex = filterList.indexOf(new Filter(appContext, "filters/default/purity"));
            // Without purity the insert point is the end: with 20 filters and no purity the
            // particle filters start at 20, and with purity at 6 they start at 7.
            if (purityFilterIndex < 0) {
                insertIndex = filterList.size();
            } else {
                insertIndex = purityFilterIndex + 1;
            }
            if (particleFilters!=null && particleFilters.size() > 0) {
                filterList.addAll(insertIndex, particleFilters);
                // Classic filters are placed only when particle filters exist, directly after the
                // particle block.
                if(classicFs!=null && classicFs.size()>0) {
                    filterList.addAll(insertIndex+ particleFilters.size(), classicFs);
                }
            }
        }
        // A rebuilt list is not written to preferences here; saveAll persists it.
        return filterList;
    }

    public static Filter getBlurFilter() {
        if (blurFilter == null) {
            blurFilter = new Filter(appContext, "PhotoEditorSDK" + "/" + "blur/gaussBlur");
        }
        return blurFilter;
    }

    public static Filter getMixBlurFilter() {
        if (mixBlurFilter == null) {
            mixBlurFilter = new Filter(appContext, "PhotoEditorSDK" + "/" + "blur/mixBlur");
        }
        return mixBlurFilter;
    }

    /**
     * A new Filter on every call, unlike the cached blur and color-adjust filters.
     */
    public static Filter getOriginFilter() {
        return new Filter(appContext, "filters/origin" + File.separator + "origin");
    }

    /**
     * Each save returns early for a null or empty list, leaving that key's earlier contents in
     * place.
     */
    public static void saveAll() {
        saveFilters(appContext, filterList, "filter_list_20180424");
        saveFilters(appContext, favoriteFilters, "favorite_filter_list");
        saveCategories(appContext, categoryList, "category_list_20180424");
    }

    public static List<FilterCategory> refreshCategories() {
        // Three outcomes: the stored list; the built-in categories, saved, when nothing is stored;
        // or the stored list with extraCategory inserted just before the particle category, or
        // appended when there is none.
        categoryList = loadDefaultCategories();
        if (categoryList == null) {
            categoryList = new ArrayList<FilterCategory>();
            FilterCategory[] cs = getDefaultCategories();
            if (cs != null && categoryList != null) {
                for (int i = 0; i < cs.length; i++) {
                    if (cs[i] != null) {
                        categoryList.add(cs[i]);
                    }
                }
                saveCategories(appContext, categoryList, "category_list_20180424");
            }
        }else if(extraCategory != null && !categoryList.contains(extraCategory)){  // add special category
            // 需要加入其它special拦目
            int idx=-1;
            for(int i=0;i<categoryList.size();i++){
                FilterCategory category = categoryList.get(i);
                if(category != null && category.getPath().equals("filters/particle")){
                    idx = i;
                    break;
                }
            }
            if(idx != -1 && idx < categoryList.size()){
                categoryList.add(idx,extraCategory);
            }else{
                categoryList.add(extraCategory);
            }
        }

        if (filterList == null) {
            return categoryList;
        }

        // Adds a category at the front for every filter folder the list lacks, compared
        // case-insensitively, and saves after each addition; a filter at filters/custom/x adds
        // filters/custom. Each filter path needs a File.separator, or substring throws.
        for (int i = 0; i < filterList.size(); i++) {
            Filter filter = filterList.get(i);
            String filterPath = filter.getPath();
            String path = filterPath.substring(0, filterPath.lastIndexOf(File.separator));
            boolean isHasCategory = false;
            for (int j = 0; j < categoryList.size(); j++) {
                FilterCategory category = categoryList.get(j);
                if (path.equalsIgnoreCase(category.getPath())) {
                    isHasCategory = true;
                    break;
                }
            }
            if (!isHasCategory) {
                categoryList.add(0, new FilterCategory(appContext, path));
                saveCategories(appContext, categoryList, "category_list_20180424");
            }
        }
        return categoryList;
    }

    private static List<FilterCategory> loadDefaultCategories() {
        return loadCategories("category_list_20180424");
    }

    /**
     * Writes the count, then one path per index, each through its own editor and apply; index keys
     * past a smaller new count remain, but loaders stop at the count.
     */
    private static void saveFilters(Context context, List<Filter> filterList, String fileName) {
        if (filterList == null) {
            return;
        }
        Log.d(TAG, "saveFiltersToFile: listSize=" + filterList.size() + " ,destFile=" + fileName);
        if (filterList == null) {
            return;
        }

        if (filterList.size() == 0) {
            return;
        }

        if (prefs == null) {
            if (appContext == null) {
                return;
            }
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        prefs.edit().putInt(fileName, filterList.size()).apply();
        for (int i = 0; i < filterList.size(); i++) {
            Filter filter = filterList.get(i);
            String path = filter.getPath();
            prefs.edit().putString(fileName + i, path).apply();
        }
    }

    /**
     * Returns null for any null input or a missing context, and returns an empty list unchanged.
     * Otherwise it rebuilds the presets by path, removes them from the given list and prepends
     * them, changing that list: with path-based equality, bling filters [Gold, X] become [Origin,
     * Multi, Gold, X]. Presets are added even when the category did not list them.
     */
    private static List<Filter> mergeFilters(String[] filterPaths, List<Filter> filters) {
        if (filterPaths == null || filters == null || appContext == null) {
            return null;
        }
        if (filters != null && filters.isEmpty()) {
            return filters;
        }
        List<Filter> fs = new ArrayList<Filter>(filterPaths.length);
        for (String fp : filterPaths) {
            Filter filter = new Filter(appContext, fp);
            fs.add(filter);
        }
        for (Filter f : fs) {
            filters.remove(f);
        }
        filters.addAll(0, fs);

        return filters;
    }

    /**
     * Prefix test, so any path under filters/origin counts as an origin filter.
     */
    public static boolean isOriginFilter(Filter filter) {
        if (filter == null) {
            return false;
        }
        return filter.getPath().startsWith("filters/origin");
    }

    /**
     * Returns a new array of the cached categories each time, eight entries or nine with
     * extraCategory; this order becomes categoryList's order whenever the defaults are used.
     */
    public static FilterCategory[] getDefaultCategories() {
        if (originCategory == null) {
            originCategory = new FilterCategory(appContext, "filters/origin");
        }
        if (defaultCategory == null) {
            defaultCategory = new FilterCategory(appContext, "filters/default");
        }
        if (flowerCategory == null) {
            flowerCategory = new FilterCategory(appContext, "filters/flower");
        }
        if (sexCategory == null) {
            sexCategory = new FilterCategory(appContext, "filters/sex");
        }
        if (smileCategory == null) {
            smileCategory = new FilterCategory(appContext, "filters/smile");
        }
        if (sunCategory == null) {
            sunCategory = new FilterCategory(appContext, "filters/sun");
        }
        if (particleCategory == null) {
            particleCategory = new FilterCategory(appContext, "filters/particle");
        }
        if (multiExpoCategory == null) {
            multiExpoCategory = new FilterCategory(appContext, "filters/multi_expo");
        }
        if (videomagicCategory == null) {
            videomagicCategory = new FilterCategory(appContext, "filters/videomagic");
        }
        if (extraCategory == null) {
            originCategories = new FilterCategory[]{originCategory, defaultCategory, flowerCategory, sexCategory, smileCategory, sunCategory, multiExpoCategory, particleCategory };
        } else {
            originCategories = new FilterCategory[]{originCategory, defaultCategory, flowerCategory, sexCategory, smileCategory, sunCategory, multiExpoCategory, particleCategory, extraCategory};
        }

        return originCategories;
    }

    /**
     * Removes the count key and the keys 0 to size-1 of the given list in one apply.
     */
    private static void removeCategories(List<FilterCategory> categorys, String pathName) {
        if (categorys == null) {
            return;
        }
        Log.d(TAG, "removeCategoryFromFile: listSize=" + categorys.size() + " ,destFile=" + pathName);
        if (categorys.size() == 0) {
            return;
        }

        if (prefs == null) {
            if (appContext == null) {
                return;
            }
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(pathName);
        for (int i = 0; i < categorys.size(); i++) {
            editor.remove(pathName + i);
        }
        editor.apply();
    }

    /**
     * Writes the count and paths in one apply; a null entry still counts but gets no path key, so
     * loadCategories reads it as empty and skips it.
     */
    private static void saveCategories(Context context, List<FilterCategory> categorys, String pathName) {
        if (categorys == null) {
            return;
        }
        Log.d(TAG, "saveCategoryToFile: listSize=" + categorys.size() + " ,destFile=" + pathName);
        if (categorys.size() == 0) {
            return;
        }

        if (prefs == null) {
            if (appContext == null) {
                return;
            }
            prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(pathName, categorys.size());
        for (int i = 0; i < categorys.size(); i++) {
            FilterCategory category = categorys.get(i);
            if (category != null) {
                String path = category.getPath();
                editor.putString(pathName + i, path);
            }
        }
        editor.apply();
    }

    /**
     * A null style throws, since equals is called on it.
     */
    public static boolean isKnownStyle(String style) {
        for (String s : styleNames) {
            if (style.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folder part of the path: filters/default/purity gives filters/default; null for a null
     * filter or an empty path.
     */
    public static String getCategoryPath(Filter filter) {
        if (filter == null) {
            return null;
        }

        String path = filter.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.substring(0, path.lastIndexOf(File.separator));
    }
}
