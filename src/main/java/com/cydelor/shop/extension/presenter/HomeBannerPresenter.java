/*
 * Drives the shop home page: loadBanners shows cached banners and refreshes them from
 * ShopApiManager when needed, then creates a ShopManager and requests page 1 of resource types 7,
 * 9 and 16. Results come back through ShopResourceListener callbacks into the ShopPageView set by
 * attachView. Every callback discards its result while no view is attached, so attachView should
 * run before loadBanners. fetchResources uses shopManager, which only loadBanners assigns, so
 * loadBanners must run first.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.view.ShopPageView;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.shop.manager.ShopResourceListener;
import com.cydelor.util.PreferenceHelper;

import java.util.List;

public class HomeBannerPresenter extends BasePresenter {

    protected ShopPageView view = null;
    /**
     * When true, onPageLoaded ignores null or empty results for every resource type, not only
     * pageType.
     */
    boolean pendingReload = false;
    private ShopManager shopManager;

    /**
     * The resource type whose null or empty page results are never passed to the view.
     */
    private int pageType;

    public HomeBannerPresenter(Activity act, int resourceType) {
        super(act);
        this.pageType = resourceType;
    }

    /**
     * Shows a non-empty banner list and stores it as the cache that loadBanners reads back. A null
     * or empty list shows null and leaves the cache as it was. The cache is written only while a
     * view is attached.
     */
    private void onBannersLoaded(List<ShopHomePageBanner> bannerBeans) {
        if (bannerBeans != null && bannerBeans.size() > 0) {
            // 缓存最新的数据
            if (view != null) {
                view.showBanners(bannerBeans);

                ShopHomePageBannerResourceResponse bannersResponse =
                        new ShopHomePageBannerResourceResponse();
                bannersResponse.setData((List<ShopHomePageBanner>) bannerBeans);
                PreferenceHelper
                        .putObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2018_3_11",
                                bannersResponse);
            }
        } else {
            // 容错处理
            if (view != null) {
                view.showBanners(null);
            }
        }
    }

    /**
     * 显示缓存的横幅，缓存为空或新的一天时重新请求，然后加载各资源页
     */
    public void loadBanners() {


        ShopHomePageBannerResourceResponse bannersResponse =
                PreferenceHelper.getObject(activity.getApplicationContext(),
                        "sp_key_shop_page_banner_2018_3_11",
                        ShopHomePageBannerResourceResponse.class);

        if (bannersResponse != null) {
            //显示之前的缓存
            if (view != null) {
                view.showBanners(bannersResponse.getData());
            }
        }
        // Requests banners when there is no cache or the cached list is empty, and otherwise lets
        // the daily flag decide. Because of short-circuiting, updateDailyFlag runs, and records
        // today, only when a cache exists whose data is non-empty or null. A first launch
        // therefore requests banners without marking the day.
        if (bannersResponse == null || ((bannersResponse.getData() != null)
                && bannersResponse.getData().isEmpty())
                || updateDailyFlag("sp_key_shop_page_banner_2018_3_11")) {
            model.loadBanners(bannerBeans -> onBannersLoaded(bannerBeans));
        }
        // Each call replaces any earlier ShopManager, and the new one must exist before
        // fetchResources runs.
        shopManager = new ShopManager(activity);
        // 贴纸、拼图、美妆页
        requestResources(7, 1);
        requestResources(9, 1);

        requestResources(16, 1);
    }

    public void attachView(Object view) {
        if (view instanceof ShopPageView) {
            this.view = (ShopPageView) view;
        }
    }

    public void requestResources(int resourceType, int page) {
        //1. 加载异步资源下载逻辑
        fetchResources(resourceType, page);
    }

    public void fetchResources(int resourceType, int page) {
        // A new listener is handed over on each call. ShopManager keeps only the latest one, so
        // results for any type reach whichever listener was registered last.
        shopManager.loadPageAsync(activity, resourceType, new ShopResourceListener() {
            @Override
            protected void onPageLoaded(int resourceType1,
                    List<ShopResourcePackageV2> response) {
                if (view != null) {
                    // 等待重载或当前页类型时，不用空列表覆盖
                    if (pendingReload || pageType == resourceType1) {
                        if (response != null && !response.isEmpty()) {
                            view.showResources(response, resourceType1);
                        }
                    } else {
                        view.showResources(response, resourceType1);
                    }
                }
            }

            @Override
            public void onResourcesLoaded(List<ShopResourcePackageV2> bean, int pageType) {
                if (view != null) {
                    view.showResources(bean, pageType);
                }
            }

            @Override
            public void onNewTagChanged(int resourceType1, boolean hasNewTag, String keyName,
                    String valueName) {
                if (view != null) {
                    view.showNewTag(resourceType1, hasNewTag, keyName, valueName);
                }
            }

            @Override
            public void onBannersLoaded(List<ShopHomePageBanner> bannerBeans) {
                if (view != null) {
                    view.showBanners(bannerBeans);
                }
            }

            @Override
            public void onLoadFailed(int resourceType1) {
                if (view != null) {
                    view.showLoadFailed(resourceType1);
                }
            }
        }, page);

    }

}
