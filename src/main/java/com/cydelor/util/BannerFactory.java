/*
 * Builds a fresh list holding one banner model that carries type 2 and a fixed icon, title and
 * description resource, and exposes a shared accent color for callers.
 */
package com.cydelor.util;

import android.graphics.Color;

import com.cydelor.justshot.subscribe.BannerModel;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

public class BannerFactory {
    /**
     * Accent color.
     */
    public static final int ACCENT_COLOR = Color.parseColor("#EE1664");

    /**
     * Create banner list.
     */
    public static List<BannerModel> createBannerList() {
        // A new list is created on every call, so a caller that changes it does not affect other
        // callers.
        List<BannerModel> list = new ArrayList<>();
        list.add(createBanner(2, R.drawable.sn_icon_get_a_vip, R.string.snap_tips_subscription_vip_title, R.string.snap_tips_subscription_vip_right));
        return list;
    }

    /**
     * Create a single banner.
     */
    private static BannerModel createBanner(int type, int iconRes, int titleRes, int descriptionRes) {
        // Only copies the four values into the new model's fields. The resource IDs are not
        // resolved here.
        BannerModel model = new BannerModel();
        model.type = type;
        model.iconRes = iconRes;
        model.titleRes = titleRes;
        model.descriptionRes = descriptionRes;
        return model;
    }
}
