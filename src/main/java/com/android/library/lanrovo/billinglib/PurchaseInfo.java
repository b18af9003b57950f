/*
 * Collects the fields of one acknowledged purchase, joining the Purchase with its ProductDetails,
 * which Billing passes to callbacks, the verification service and analytics events. The
 * constructor derives the price, the currency, the buy-out flag and an MD5 token of the order id;
 * Billing fills the attribution ids afterwards.
 */
package com.android.library.lanrovo.billinglib;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PurchaseInfo {

    public String afid;
    public String firebaseid;
    /**
     * Billing fills this with the Adjust ad id when one is set.
     */
    public String idfa;  // adjust_adid 去其他地方获取
    public boolean ifBuyOut;
    public String orderId;
    public String productId;
    public int productNum = 1;
    public long purchaseTime;
    public String purchaseToken;
    public ProductDetails productDetails;
    public String price;
    public String currency;
    public String token;
    public String revenue;
    public String quantity = "1";
    public Purchase purchase;

    /**
     * Both arguments must be non-null, since their getters are called directly.
     */
    public PurchaseInfo(Purchase purchase, ProductDetails productDetails) {
        this.orderId = purchase.getOrderId();
        this.productId = productDetails.getProductId();
        // Converts micros to units as a float string: 4990000 micros gives "4.99".
        this.price = String.valueOf(BillingUtil.getPriceAmountMicros(productDetails) / 1000000f);
        this.productNum = 1;
        this.currency = BillingUtil.getPriceCurrencyCode(productDetails);
        // True for one-time in-app products and false for subscriptions.
        this.ifBuyOut = productDetails.getProductType().equals(BillingClient.ProductType.INAPP);
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseToken = purchase.getPurchaseToken();
        // An order id that makes the digest throw leaves the token as the empty string.
        this.token = getMD5(purchase.getOrderId());
        this.revenue = String.valueOf(BillingUtil.getPriceAmountMicros(productDetails) / 1000000f);
        this.quantity = "1";
        this.purchase = purchase;
        this.productDetails = productDetails;
    }

    /**
     * Returns the MD5 of the text's bytes as lowercase hex; BigInteger drops leading zeros, so the
     * result can be shorter than 32 characters.
     */
    private String getMD5(String rawText) {
        MessageDigest md;
        String result = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(rawText.getBytes());
            // Signum 1 reads the digest as a positive number, so the hex form has no minus sign.
            BigInteger hashNumber = new BigInteger(1, md.digest());
            result = hashNumber.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
