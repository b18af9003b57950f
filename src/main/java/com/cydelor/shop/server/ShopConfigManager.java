package com.cydelor.shop.server;

import android.content.Context;

import com.cydelor.core.AppContextProvider;

/** The shop's remote settings, kept in the "shop_config" preferences; an unset key reads as "". */
public final class ShopConfigManager {
    private static final ShopConfigManager INSTANCE = new ShopConfigManager();

    private ShopConfigManager() {
    }

    public static ShopConfigManager getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        Context context = AppContextProvider.getContext();
        return context == null ? "" : context.getSharedPreferences("shop_config", Context.MODE_PRIVATE).getString(key, "");
    }
}
