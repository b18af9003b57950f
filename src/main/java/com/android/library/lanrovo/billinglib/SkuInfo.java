package com.android.library.lanrovo.billinglib;

/**
 * A product the app sells: its type (BillingClient.ProductType SUBS or INAPP) and its product id.
 */
public class SkuInfo {

    public final String type;
    public final String sku;

    public SkuInfo(String type, String sku) {
        this.type = type;
        this.sku = sku;
    }
}
