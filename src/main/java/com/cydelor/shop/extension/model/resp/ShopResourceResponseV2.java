/*
 * Gson target for the older list answer, with status and shoplist at the top level.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** A shop page in the older form: {"status":200,"shoplist":[...]}. */
public class ShopResourceResponseV2 {
    private int status;
    private List<ShopResourcePackageV2> shoplist;

    public boolean isConnectSuccessful() {
        // Only status 200 counts; shoplist may still be null.
        return status == 200;
    }

    public List<ShopResourcePackageV2> getShoplist() {
        return shoplist;
    }
}
