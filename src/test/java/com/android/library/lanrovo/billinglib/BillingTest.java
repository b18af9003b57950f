/*
 * Exercises the billing wrapper under Robolectric, where no store service connects: readiness and
 * purchase checks stay false, a purchase counts only in the purchased state and for its own
 * product id, and a bought item becomes a PurchaseInfo with a unit price and a form request to the
 * configured host. Billing is a singleton, so tests share its purchase list and each one leaves it
 * empty.
 */
package com.android.library.lanrovo.billinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/** The billing wrapper: no store answers here, so nothing counts as bought. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** state: the store's JSON code, 0 purchased, 4 pending. */
    private static Purchase purchase(String product, int state) throws Exception {
        // Builds the store's purchase JSON by hand; orderId is fixed so the form check in the last
        // test can look for it.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"sweetsnap.lite.snapchat\",\"productId\":\""
                + product + "\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"tok\",\"acknowledged\":false}";
        return new Purchase(json, "sig");
    }

    @After
    public void clearPurchases() {
        // The singleton keeps purchases between tests, so clearing them after each keeps results
        // independent of test order.
        Billing.getInstance().mPurchaseList.clear();
    }

    @Test
    public void withoutTheStoreNothingIsBoughtAndNoPurchaseOpens() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Billing billing = Billing.getInstance();
        // Asks for one subscription product; without a store the connection never becomes ready.
        billing.startConnect(app, Collections.singletonList(new SkuInfo(BillingClient.ProductType.SUBS, "vip_1_month")));
        final boolean[] answered = {false};
        billing.addBillingCallback(new Billing.BillingCallback() {
            @Override public void onConnectedResponse(boolean isOk) { answered[0] = true; }
            @Override public void onProductDetailsResponse(List<ProductDetails> list) { }
            @Override public void onPurchaseFailed(BillingResult billingResult) { }
            @Override public void onPurchaseSuccess(PurchaseInfo info) { }
            @Override public void onQueryPurchasedResponse(List<Purchase> list) { }
        });
        // Runs whatever the wrapper posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(billing.isReady());
        assertFalse(billing.isProductPurchased("vip_1_month"));
        // Launching without a connection must not mark the product bought.
        billing.launchPurchase(activity, "vip_1_month");
        assertFalse(billing.isProductPurchased("vip_1_month"));
    }

    @Test
    public void onlyACompletedPurchaseCounts() throws Exception {
        Billing billing = Billing.getInstance();
        // State 4 is pending, which does not count as bought.
        billing.mPurchaseList.add(purchase("vip_1_year", 4));
        assertFalse(billing.isProductPurchased("vip_1_year"));
        billing.mPurchaseList.clear();
        billing.mPurchaseList.add(purchase("vip_1_year", 0));
        assertTrue(billing.isProductPurchased("vip_1_year"));
        // A completed purchase counts only for its own product id.
        assertFalse(billing.isProductPurchased("snap_vip_1"));
        // includePurchaseList matches the purchase's product against the listed products.
        assertTrue(BillingUtil.includePurchaseList(
                Collections.singletonList(new SkuInfo(BillingClient.ProductType.SUBS, "vip_1_year")),
                purchase("vip_1_year", 0)));
    }

    @Test
    public void acknowledgedPurchaseIsReportedInUnitsAndSentToTheSetHostOnly() throws Exception {
        // ProductDetails has no public constructor, so its JSON constructor is opened by
        // reflection.
        java.lang.reflect.Constructor<ProductDetails> make =
                ProductDetails.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        ProductDetails details = make.newInstance("{\"productId\":\"snap_vip_1\",\"type\":\"inapp\","
                + "\"title\":\"VIP\",\"name\":\"VIP\",\"description\":\"VIP\",\"localizedIn\":[],"
                + "\"skuDetailsToken\":\"t\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,"
                + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}");
        PurchaseInfo info = new PurchaseInfo(purchase("snap_vip_1", 0), details);
        // priceAmountMicros is in millionths: 4990000 / 1000000 gives 4.99.
        assertEquals("4.99", info.price);
        assertEquals("USD", info.currency);
        // The inapp type marks a one-time buyout rather than a subscription.
        assertTrue(info.ifBuyOut);

        SendService service = new SendService();
        // With no host set there is nowhere to send, so no request is built.
        assertNull(service.buildVerifyRequest(RuntimeEnvironment.getApplication(), info));
        service.setHost("https://api.example/");
        Request request = service.buildVerifyRequest(RuntimeEnvironment.getApplication(), info);
        // The billing/verify path is appended to the host given to setHost.
        assertEquals("https://api.example/billing/verify", request.url().toString());
        FormBody body = (FormBody) request.body();
        // orderId is the second form field and carries the order id from the purchase JSON.
        assertEquals("orderId", body.name(1));
        assertEquals("GPA.1", body.value(1));
    }
}
