package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

public final class ResourcePathUtil {
    private ResourcePathUtil() {
    }

    /** A package the device already holds (its folder shop/<category>/<id> exists) is left out of the list. */
    public static boolean isExcluded(Context context, ShopResourcePackageV2 resource) {
        File dir = new File(context.getFilesDir(), "shop/" + resource.getCategory() + "/" + resource.getId());
        return dir.exists();
    }
}
