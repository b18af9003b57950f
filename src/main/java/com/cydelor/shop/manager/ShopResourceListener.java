/*
 * Subclasses receive each outcome of loading a shop page; all five callbacks are abstract, so
 * every one must be implemented.
 */
package com.cydelor.shop.manager;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** Hears what ShopManager loads for a shop page. */
public abstract class ShopResourceListener {
    public abstract void onResourcesLoaded(List<ShopResourcePackageV2> resources, int pageType);

    /**
     * Protected, unlike the others, and takes pageType before the list, the reverse order of
     * onResourcesLoaded.
     */
    protected abstract void onPageLoaded(int pageType, List<ShopResourcePackageV2> resources);

    public abstract void onLoadFailed(int pageType);

    public abstract void onNewTagChanged(int resourceType, boolean hasNewTag, String key, String titleKey);

    public abstract void onBannersLoaded(List<ShopHomePageBanner> banners);
}
