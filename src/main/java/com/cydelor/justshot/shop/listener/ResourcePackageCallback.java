/*
 * Declares one callback that hands over a list of shop resource packages and an int index.
 */
package com.cydelor.justshot.shop.listener;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public interface ResourcePackageCallback {
    void onPackagesLoaded(List<ShopResourcePackageV2> packageList, int index);
}
