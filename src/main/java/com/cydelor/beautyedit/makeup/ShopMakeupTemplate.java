/*
 * A MakeupTemplate that also carries shop data: the package link that MakeupTemplateManager
 * downloads from, the title the adapter shows in place of the folder name, and the shop resource
 * it came from. The setters return this so that calls can be chained.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;

/** A makeup the shop offers: where it will be unpacked and the package it comes from. */
public class ShopMakeupTemplate extends MakeupTemplate {
    private ShopResourcePackageV2 shopResource;
    private String title;
    private String packageUrl;

    public ShopMakeupTemplate(Context context, String path) {
        super(context, path);
    }

    public void setShopResource(ShopResourcePackageV2 shopResource) {
        this.shopResource = shopResource;
    }

    public ShopResourcePackageV2 getShopResource() {
        return shopResource;
    }

    public ShopMakeupTemplate setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The English title is used only when no title is set yet. setTitle(x).setEnTitle(y) keeps x,
     * while setEnTitle(y).setTitle(x) ends with x because setTitle always overwrites.
     */
    public ShopMakeupTemplate setEnTitle(String enTitle) {
        if (title == null) {
            title = enTitle;
        }
        return this;
    }

    public ShopMakeupTemplate setThumbUrl(String thumbUrl) {
        return this;
    }

    /**
     * This link is the key MakeupTemplateManager uses to keep two downloads of the same package
     * from running at once.
     */
    public ShopMakeupTemplate setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
        return this;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}
