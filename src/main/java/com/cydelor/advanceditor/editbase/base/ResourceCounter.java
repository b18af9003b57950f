package com.cydelor.advanceditor.editbase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.advanceditor.editbase.AdvanceEditor;

/** Keeps the shop type (3: for subscribers) of each resource the shop has listed, by category and name. */
public final class ResourceCounter {
    private ResourceCounter() {
    }

    private static SharedPreferences prefs() {
        return AdvanceEditor.getInstance().getAppContext().getSharedPreferences("resource_shop_types", Context.MODE_PRIVATE);
    }

    public static void putShopType(int category, String name, int shopType) {
        prefs().edit().putInt(category + "_" + name, shopType).apply();
    }

    /** 0 for a resource the shop never listed. */
    public static int getShopType(int category, String name) {
        return prefs().getInt(category + "_" + name, 0);
    }
}
