/*
 * Wraps the home-page banner list so it can be stored and read back as one object; data stays null
 * until it is set or read.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;

import java.util.List;

/** The shop's home banners as they are cached. */
public class ShopHomePageBannerResourceResponse {
    private List<ShopHomePageBanner> data;

    public List<ShopHomePageBanner> getData() {
        return data;
    }

    public void setData(List<ShopHomePageBanner> data) {
        this.data = data;
    }
}
