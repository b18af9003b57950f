/*
 * Static helpers the billing code uses to check the calling thread, test Play Billing Purchase
 * objects against the configured SkuInfo list, and read a price from ProductDetails. The two price
 * readers share firstPhase, so a subscription is priced by the first pricing phase of its first
 * offer, and any other product falls back to its one-time offer. printInfos reads Billing's fields
 * directly and writes a log line only in debug mode.
 */
package com.android.library.lanrovo.billinglib;

import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Checks on purchases and product details used by Billing.
 */
public class BillingUtil {

    /**
     * Compares the calling thread's looper with the main looper; a worker thread that never
     * prepared a looper gets null from myLooper and so returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Only a purchase in the PURCHASED state counts; a pending one does not. */
    public static boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /** True when one of the purchase's products is among the configured SKUs. */
    public static boolean includePurchaseList(List<SkuInfo> skuInfos, Purchase purchase) {
        if (skuInfos == null || purchase == null) {
            return false;
        }
        // Matches as soon as any product id of the purchase equals any non-null SkuInfo.sku, e.g.
        // products [a, b] against skus [b] returns true on b.
        for (String product : purchase.getProducts()) {
            for (SkuInfo info : skuInfos) {
                if (info != null && product.equals(info.sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The purchase must not be null; for a purchase with several products only the first id is
     * returned, and null when the list is empty.
     */
    public static String getProductId(Purchase purchase) {
        List<String> products = purchase.getProducts();
        return products == null || products.isEmpty() ? null : products.get(0);
    }

    /** The price of a one-time product, or of the first phase of a subscription's first offer. */
    public static long getPriceAmountMicros(ProductDetails details) {
        // A subscription phase wins over a one-time offer; 0 is returned when neither exists, so 0
        // also means no price was found.
        ProductDetails.PricingPhase phase = firstPhase(details);
        if (phase != null) {
            return phase.getPriceAmountMicros();
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getPriceAmountMicros() : 0L;
    }

    public static String getPriceCurrencyCode(ProductDetails details) {
        ProductDetails.PricingPhase phase = firstPhase(details);
        if (phase != null) {
            return phase.getPriceCurrencyCode();
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getPriceCurrencyCode() : null;
    }

    private static ProductDetails.PricingPhase firstPhase(ProductDetails details) {
        // Anything not of type SUBS gets null here, which sends both price readers to the one-time
        // offer.
        if (!BillingClient.ProductType.SUBS.equals(details.getProductType())) {
            return null;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        // Only the first offer and its first phase are read; in Play Billing that phase can be a
        // free trial or introductory price rather than the base price.
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        return phases == null || phases.isEmpty() ? null : phases.get(0);
    }

    /** Logs why the billing client is not ready. */
    public static void printInfos(Billing billing) {
        // Logs presence flags instead of the objects, plus the SKU count and the remaining
        // reconnect count.
        if (billing.isDebug) {
            Log.e(Billing.TAG, "billing not ready: client=" + (billing.billingClient != null)
                    + ", context=" + (billing.mContext != null)
                    + ", skus=" + Billing.skuList.size()
                    + ", reconnects left=" + billing.disConnectCountTime);
        }
    }
}
