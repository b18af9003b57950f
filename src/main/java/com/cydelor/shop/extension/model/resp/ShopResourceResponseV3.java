/*
 * Gson target for the current list answer, where shoplist sits inside a nested data object.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** A shop page as the list service answers now: {"code":200,"data":{"shoplist":[...]}}. */
public class ShopResourceResponseV3 {
    private int code;
    private Data data;

    public boolean isConnectSuccessful() {
        // Success needs both code 200 and a data object.
        return code == 200 && data != null;
    }

    public List<ShopResourcePackageV2> getShoplist() {
        // Returns null when data is missing, so callers need not reach into the wrapper.
        return data == null ? null : data.shoplist;
    }

    private static class Data {
        private List<ShopResourcePackageV2> shoplist;
    }
}
