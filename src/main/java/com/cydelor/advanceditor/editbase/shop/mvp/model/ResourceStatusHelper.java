package com.cydelor.advanceditor.editbase.shop.mvp.model;

import android.content.Context;

import com.cydelor.shop.extension.model.ResourcePathUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;

/** Where a shop package stands on this device: 0 not fetched, 1 being fetched, 2 held. */
public final class ResourceStatusHelper {
    private ResourceStatusHelper() {
    }

    public static int getStatus(Context context, ShopResourcePackageV2 resource) {
        if (ResourcePathUtil.isResourceExist(context, resource)) {
            return 2;
        }
        return new File(ResourcePathUtil.getTempPath(resource)).exists() ? 1 : 0;
    }

    /** The name a panel's list knows a shop resource by. */
    public static String getResourceKey(com.cydelor.advanceditor.editbase.base.ResourceInfo info) {
        return info.getResourceName();
    }
}
