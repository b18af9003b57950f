/*
 * Fetches a cloud stamp category's package from the shop and moves it into the category's own
 * folder. download builds a package from the category's id and URL with shop category 7, then
 * starts an UnzipDownloadTask that the singleton keeps in its one task field. On success the
 * unpacked folder moves to category.mRoot, and the category's name is stored under "stamp_name_"
 * plus the folder name, where StampCategoryFactory reads it back. The callback then gets the
 * folder's file paths. cancel and download are synchronized on the singleton, so they share the
 * task field in turn.
 */
package com.cydelor.advanceditor.editbase.shop.stamp;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.shop.core.ShopCore;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.shop.extension.model.ResourcePathUtil;
import com.cydelor.shop.extension.model.UnzipDownloadTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Downloads a cloud stamp category's package (shop category 7) into the category's folder, one at a time. */
public final class StampShopManager {
    private static final StampShopManager INSTANCE = new StampShopManager();
    private UnzipDownloadTask task;

    private StampShopManager() {
    }

    public static StampShopManager getInstance() {
        return INSTANCE;
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public synchronized void download(Context context, StampCategory category, ShopCore.LoadCallback callback) {
        ShopResourcePackageV2 pkg = new ShopResourcePackageV2();
        pkg.setId(category.getResId());
        pkg.setCategory(7);
        pkg.setPackageurl(category.getPackageNetUrl());
        task = new UnzipDownloadTask(context, new ResourceDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                // For a cloud category, mRoot ends in "7_<id>", so a folder "7_12" stores its name
                // under "stamp_name_7_12".
                File root = new File(category.mRoot);
                root.getParentFile().mkdirs();
                new File(ResourcePathUtil.getResourcePath(pkg)).renameTo(root);
                PreferenceHelper.put(context, "stamp_name_" + root.getName(), category.getName());
                List<String> files = new ArrayList<>();
                // list() gives null when the root is not a readable folder, for example when the
                // move did not happen; the callback then gets an empty list. Entries come unsorted
                // and unfiltered.
                String[] names = root.list();
                for (String name : names == null ? new String[0] : names) {
                    files.add(new File(root, name).getPath());
                }
                if (callback != null) {
                    callback.onSuccess(files);
                }
            }

            @Override
            public void onFailed(String errmsg) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        task.execute(pkg);
    }
}
