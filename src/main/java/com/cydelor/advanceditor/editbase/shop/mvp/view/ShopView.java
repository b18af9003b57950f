package com.cydelor.advanceditor.editbase.shop.mvp.view;

import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;

import java.util.List;

/** Shows what the shop offers in a category. */
public interface ShopView {
    void onResourcesLoaded(List<ShopResourcePackageV2> list, int category);
}
