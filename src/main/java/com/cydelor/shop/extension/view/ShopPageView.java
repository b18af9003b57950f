/*
 * The screen side of the shop page, which receives banners, package lists, new-tag badges and load
 * failures.
 */
package com.cydelor.shop.extension.view;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** The shop screen as HomeBannerPresenter fills it. */
public interface ShopPageView {
    void showBanners(List<ShopHomePageBanner> banners);

    /**
     * pageType names the page the list belongs to; showLoadFailed gets the same value.
     */
    void showResources(List<ShopResourcePackageV2> resources, int pageType);

    void showNewTag(int resourceType, boolean hasNewTag, String key, String titleKey);

    void showLoadFailed(int pageType);
}
