/*
 * Wraps a shop download callback so that every download event still reaches the caller's callback,
 * while a successful download also produces a ResourceInfo that is posted on the default EventBus.
 * On success, category 4 packages first resolve a file path, and every other category uses the
 * event name instead. copyResourceInfo builds a separate ResourceInfo with the same identity, text
 * and image URL fields as the one it is given.
 */
package com.cydelor.justshot.advanceedit;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.resource.LocalizedString;
import com.cydelor.shop.resource.data.local.ResourcePathUtil;

import org.greenrobot.eventbus.EventBus;

import stats.shop.event.ShopEventTracker;

public class AdvanceEditCompat {

    /**
     * The returned wrapper calls the given callback directly in every method, so that callback
     * must not be null. resourcePackage may be null, and in that case a success is only forwarded.
     */
    public static DownloadCallback wrapDownloadCallback(
            final Context context,
            final ShopResourcePackageV2 resourcePackage,
            final DownloadCallback callback) {

        return new DownloadCallback() {
            @Override
            public void onDownloadFailed(String error) {
                callback.onDownloadFailed(error);
            }

            @Override
            public void onDownloadStart() {
                callback.onDownloadStart();
            }

            @Override
            public void onDownloadSucceed() {
                // The caller's callback is notified before any of the package handling that
                // follows.
                callback.onDownloadSucceed();
                LogUtil.log("AdvanceEditCompat", "onDownloadSucceed");
                if (resourcePackage != null) {
                    String path = null;
                    // For category 4 the primary path is used when hasPrimaryPath reports one for
                    // this context, and the secondary path otherwise. An empty result from either
                    // is skipped by the isEmpty check that follows.
                    if (resourcePackage.getCategory() == 4) {
                        if (ResourcePathUtil.hasPrimaryPath(context, resourcePackage)) {
                            path = ResourcePathUtil.getPrimaryPath(resourcePackage);
                        } else {
                            path = ResourcePathUtil.getSecondaryPath(resourcePackage);
                        }
                        if (!TextUtils.isEmpty(path)) {
                            ShopEventTracker tracker = null;
                            tracker.onResourceDownloaded(resourcePackage.getShoptype(), resourcePackage.getCategory(), path);
                        }
                    } else {
                        ShopEventTracker tracker = null;
                        tracker.onResourceDownloaded(
                                resourcePackage.getShoptype(),
                                resourcePackage.getCategory(),
                                resourcePackage.getEventname());
                    }

                    // The package's own ResourceInfo is marked with action 1 through chained
                    // setters. For category 9 its name is the localized text of the package
                    // description; every other category takes the event name, so a category 4
                    // package named "x" gets the name "x".
                    ResourceInfo resourceInfo =
                            resourcePackage
                                    .getResourceInfo()
                                    .setAction(1)
                                    .setResourceName(
                                            resourcePackage.getCategory() == 9
                                                    ? new LocalizedString(
                                                            resourcePackage.getDescription())
                                                            .getText()
                                                    : resourcePackage.getEventname());

                    // Any EventBus subscriber for ResourceInfo receives the object built just
                    // above.
                    EventBus.getDefault().post(resourceInfo);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
                callback.onDownloadProgress(progress);
            }

            @Override
            public boolean isCanceled() {
                return callback.isCanceled();
            }
        };
    }

    /**
     * rpv must not be null. The id, shop type, tip type, recommended flag and category go through
     * the constructor. The names, title, description, shop tip type and the five image and package
     * URLs are then set on the new object one by one.
     */
    public static ResourceInfo copyResourceInfo(ResourceInfo rpv) {
        ResourceInfo resourcePackage =
                new ResourceInfo(
                        rpv.getId(),
                        rpv.getShoptype(),
                        rpv.getTipType(),
                        rpv.getIsRecommended(),
                        rpv.getCategory());
        resourcePackage.setProductId(rpv.getProductId());
        resourcePackage.setResourceName(rpv.getResourceName());
        resourcePackage.setEventname(rpv.getEventname());
        resourcePackage.title = rpv.title;
        resourcePackage.setDescription(rpv.getDescription());
        resourcePackage.setShopTipType(rpv.getShopTipType());

        resourcePackage.setIndexImgUrl(rpv.getIndexImgUrl());
        resourcePackage.setImgurl(rpv.getImgurl());
        resourcePackage.setThumburl(rpv.getThumburl());
        resourcePackage.setPackageurl(rpv.getPackageurl());
        resourcePackage.setDetailImgUrl(rpv.getDetailImgUrl());
        return resourcePackage;
    }
}
