/*
 * Loads page 1 of a shop category and turns each shop package into the editor's subclass. It posts
 * the list to the single callback on the main looper. getInstance shares one presenter per
 * activity, and setResourceCallback can come before or after a load because the posted task reads
 * the callback only when it runs. Failures, banners and new-tag changes are dropped, so the
 * callback hears only pages that loaded.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.shop.manager.ShopResourceListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Loads the shop's first page of a category and hands its packages to the panel on the main thread. */
public class ShopResourcePresenter {

    public interface ResourceCallback {
        void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category);
    }

    /**
     * The shared presenter for getInstance, replaced when a different activity asks.
     */
    private static ShopResourcePresenter instance;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResourceCallback callback;

    public ShopResourcePresenter(Activity activity) {
        this.activity = activity;
    }

    /** One presenter per screen: a new screen gets a new one. */
    public static synchronized ShopResourcePresenter getInstance(Activity activity) {
        // Activities are compared by identity, so a recreated screen gets a fresh presenter and
        // the old one's callback is let go.
        if (instance == null || instance.activity != activity) {
            instance = new ShopResourcePresenter(activity);
        }
        return instance;
    }

    public void setResourceCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    public ShopResourcePresenter setCallback(ResourceCallback callback) {
        setResourceCallback(callback);
        return this;
    }

    public void loadCategory(int category) {
        loadResources(category);
    }

    public void loadResources(int category) {
        // Creates a new ShopManager for every load and asks it for page 1. Overlapping loads can
        // each deliver their own page.
        new ShopManager(activity).loadPageAsync(activity, category, new ShopResourceListener() {
            @Override
            public void onResourcesLoaded(List<com.cydelor.shop.extension.model.info.ShopResourcePackageV2> resources, int pageType) {
            }

            @Override
            protected void onPageLoaded(int pageType, List<com.cydelor.shop.extension.model.info.ShopResourcePackageV2> resources) {
                // The conversion happens on the thread the shop calls back on, so the main thread
                // only receives the finished list.
                List<ShopResourcePackageV2> packages = toEditorPackages(resources);
                handler.post(() -> {
                    // Checked when the task runs: nothing is delivered once the activity is
                    // finishing or while no callback is set.
                    if (callback != null && !activity.isFinishing()) {
                        callback.onResourcesLoaded(packages, pageType);
                    }
                });
            }

            @Override
            public void onLoadFailed(int pageType) {
            }

            @Override
            public void onNewTagChanged(int resourceType, boolean hasNewTag, String key, String titleKey) {
            }

            @Override
            public void onBannersLoaded(List<ShopHomePageBanner> banners) {
            }
        }, 1);
    }

    /**
     * Copies each package through a Gson tree into the editor subclass, field by field. A null
     * list gives an empty list, never null.
     */
    static List<ShopResourcePackageV2> toEditorPackages(List<com.cydelor.shop.extension.model.info.ShopResourcePackageV2> resources) {
        List<ShopResourcePackageV2> packages = new ArrayList<>();
        if (resources != null) {
            Gson gson = new Gson();
            for (com.cydelor.shop.extension.model.info.ShopResourcePackageV2 resource : resources) {
                packages.add(gson.fromJson(gson.toJsonTree(resource), ShopResourcePackageV2.class));
            }
        }
        return packages;
    }
}
