/*
 * Builds the device's stamp category list once and caches it in a static field until reset clears
 * it. Bundled folders come first, in path order, then the fetched cloud folders.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;

import com.cydelor.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stamp categories held on the device: one per folder of files/stamp (the folder "time" holds
 * time stamps), then the cloud categories fetched before (files/editor_res/7_<id>), under the names
 * they were fetched by.
 */
public final class StampCategoryFactory {
    private static List<StampCategory> cates;

    private StampCategoryFactory() {
    }

    public static File stampRoot(Context context) {
        return new File(context.getFilesDir(), "stamp");
    }

    public static synchronized void reset() {
        cates = null;
    }

    /**
     * Returns the same cached list object on every call, so a change made by a caller is seen by
     * later callers.
     */
    public static synchronized List<StampCategory> getCates(Context context) {
        if (cates != null) {
            return cates;
        }
        cates = new ArrayList<>();
        File[] dirs = stampRoot(context).listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                // Only the folder named exactly "time" becomes a TimeStampCategory.
                cates.add("time".equals(dir.getName()) ? new TimeStampCategory(context, dir.getPath())
                        : new StampCategory(context, dir.getPath()));
            }
        }
        // Takes only names such as "7_12", where 7 is the stamp shop category and the digits are
        // the resource id.
        File[] held = new File(context.getFilesDir(), "editor_res").listFiles((dir, name) -> name.matches("7_\\d+"));
        if (held != null) {
            Arrays.sort(held);
            for (File dir : held) {
                StampCategory category = new StampCategory(context, dir.getPath());
                category.setYunStamp(true);
                // substring(2) drops "7_", so "7_12" gives id 12.
                category.setResId(Integer.parseInt(dir.getName().substring(2)));
                // The name stored at download time is used; without one, the folder name itself is
                // shown.
                category.setName(PreferenceHelper.get(context, "stamp_name_" + dir.getName(), dir.getName()));
                cates.add(category);
            }
        }
        return cates;
    }
}
