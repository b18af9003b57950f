package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.core.AppContextProvider;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

/** Where shop packages live: files/shop/<category>/<id>, fetched first into <id>_temp beside it. */
public final class ResourcePathUtil {
    private ResourcePathUtil() {
    }

    /** A package the device already holds is left out of the list. */
    public static boolean isExcluded(Context context, ShopResourcePackageV2 resource) {
        return isResourceExist(context, resource);
    }

    /** Held: its folder holds files (a download makes the folder first, and leaves it empty when it fails). */
    public static boolean isResourceExist(Context context, ShopResourcePackageV2 resource) {
        String[] files = new File(path(context, resource)).list();
        return files != null && files.length > 0;
    }

    public static String getResourcePath(ShopResourcePackageV2 resource) {
        return path(AppContextProvider.getContext(), resource);
    }

    public static String getTempPath(ShopResourcePackageV2 resource) {
        return getResourcePath(resource) + "_temp";
    }

    /** 2 when the package already waits in its temp folder, else 1. */
    public static int getResourceType(ShopResourcePackageV2 resource) {
        return new File(getTempPath(resource)).exists() ? 2 : 1;
    }

    private static String path(Context context, ShopResourcePackageV2 resource) {
        return new File(context.getFilesDir(), "shop/" + resource.getCategory() + "/" + resource.getId()).getPath();
    }
}
