/*
 * Gson target for the detail call: success is code 200, and data carries the single package, which
 * may be null.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/** One shop package: {"code":200,"data":{...}}. */
public class ShopDetailResourceResponse {
    private int code;
    private ShopResourcePackageV2 data;

    public boolean isConnectSuccessful() {
        return code == 200;
    }

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
