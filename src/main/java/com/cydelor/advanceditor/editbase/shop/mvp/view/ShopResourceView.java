package com.cydelor.advanceditor.editbase.shop.mvp.view;

import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;

import java.util.List;

/** A shop view that takes the packages of a business (shop category). */
public interface ShopResourceView extends ShopView {
    void onShopResourceLoaded(List<ShopResourcePackageV2> list, int businessId);

    @Override
    default void onResourcesLoaded(List<ShopResourcePackageV2> list, int category) {
        onShopResourceLoaded(list, category);
    }
}
