package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/** The shop's ad loader; ads never fill here, so it only keeps the app context. */
public class ShopAdLoader {
    private final Context context;

    public ShopAdLoader(Context context) {
        this.context = context;
    }

    /** Shows the ad that goes with downloading this package; no ad fills here. */
    public void show(ShopResourcePackageV2 resource) {
    }

    /** 2 when the device already holds the package, else 0. */
    public int getResourceState(Context context, ShopResourcePackageV2 resource) {
        return ResourcePathUtil.isResourceExist(context, resource) ? 2 : 0;
    }
}
