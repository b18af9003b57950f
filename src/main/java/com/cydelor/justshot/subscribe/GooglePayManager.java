/*
 * Wraps a Google Play BillingClient in a lazily created singleton that queries SKU details, starts
 * the purchase flow and passes purchase results to registered PurchaseListeners. After
 * launchBillingFlow, Play calls onPurchasesUpdated. That method hands each purchase to
 * handlePurchase, which acknowledges and consumes it when it is purchased and not yet
 * acknowledged, and then notifies the listeners. The productType field set by startPurchase
 * decides whether a purchased item counts as success. startPurchase needs billingClient to be
 * non-null, and querySkuDetails also needs connected to be true.
 */
package com.cydelor.justshot.subscribe;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.library.lanrovo.billinglib.BillingUtil;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonParser;
import com.cydelor.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayManager implements PurchasesUpdatedListener {

    private Map<String, ArrayList<SkuDetails>> goodsMap = new HashMap<>();

    /**
     * Created lazily by addListener; while it is null or empty, notifyListeners does nothing.
     */
    private List<PurchaseListener> listeners;

    /**
     * volatile so that other threads see a fully built instance once the reference is published by
     * the double-checked lock.
     */
    private static volatile GooglePayManager instance;
    /**
     * Starts as SUBS, and startPurchase overwrites it with its sku argument. onPurchasesUpdated
     * reports success only while it equals BillingClient.SkuType.SUBS.
     */
    public String productType = BillingClient.SkuType.SUBS;

    private GooglePayManager() {

    }

    /**
     * The outer check avoids locking after the instance exists. The inner check, taken under the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    private BillingClient billingClient;
    private boolean connected;

    /**
     * Only querySkuDetails checks this; startPurchase checks billingClient alone.
     */
    private boolean isReady() {
        return connected && billingClient != null;
    }

    /**
     * Listeners are called in the order they were added, on the calling thread. A listener must
     * not add or remove listeners during its callback, because the loop iterates the ArrayList
     * directly.
     */
    private void notifyListeners(boolean success, int resultCode, Purchase purchase, String errorMessage) {
        if (this.listeners == null || this.listeners.isEmpty()) {
            return;
        }

        for (PurchaseListener listener : this.listeners) {
            listener.onPurchaseResult(success, resultCode, purchase, errorMessage);
        }

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {

        LogUtil.error("GooglePay", "onPurchasesUpdated");
        // An OK result with a null or empty list skips this branch and the cancel branch, so it is
        // reported as a failure carrying code OK.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(list)) {
            for (Purchase purchase : list) {
                LogUtil.debug("GooglePay",
                        "google pay success : " + BillingUtil.getProductId(purchase) + " id :" + purchase.getOrderId());

                // 消耗
                handlePurchase(purchase);

                // A PENDING purchase, or any purchase while productType is not SUBS, is reported
                // with success false and code -2, after handlePurchase has already run on it.
                boolean isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                if (isPurchased && BillingClient.SkuType.SUBS.equals(productType)) {
                    // 支付成功
                    notifyListeners(true, BillingClient.BillingResponseCode.OK, purchase, null);
                } else {
                    // 支付失败
                    notifyListeners(false, -2, purchase, null);
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.debug("GooglePay", "google pay fail : user cancel");
            // 用户取消支付
            notifyListeners(false, BillingClient.BillingResponseCode.USER_CANCELED, null, null);
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            // Handle any other error codes.
            LogUtil.debug("GooglePay", "google pay fail : " + result.getDebugMessage());
            // Any other response code is passed on together with Play's debug message as the error
            // text.
            notifyListeners(false, result.getResponseCode(), null, result.getDebugMessage());
        }
    }

    /**
     * A null listener is ignored. Duplicates are kept, so the same listener added twice is called
     * twice for each result.
     */
    public void addListener(PurchaseListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * List.remove(Object) drops only the first matching entry, so a listener added twice needs two
     * calls.
     */
    public void removeListener(PurchaseListener listener) {
        if (listener != null && this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Acknowledges and then consumes the purchase, both keyed by the same purchase token. Both
     * calls are asynchronous, and their results are only logged, never passed to listeners.
     * billingClient must already be set.
     */
    public void consumePurchase(Purchase purchase) {
        LogUtil.debug("GooglePay",
                "consume product : " + BillingUtil.getProductId(purchase) + " id :" + purchase.getOrderId());
        LogUtil.debug("GooglePay", "purchase status  : " + purchase.getPurchaseState() +
                "  ( UNSPECIFIED_STATE = 0; PURCHASED = 1 ;PENDING = 2;) ");

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                LogUtil.debug("GooglePay",
                        "acknowledge product result  code : " + billingResult.getResponseCode() + " msg : " +
                                billingResult.getDebugMessage());
            }
        };

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                LogUtil.debug("GooglePay",
                        "consume product result  code : " + billingResult.getResponseCode() + " msg : " +
                                billingResult.getDebugMessage());
            }
        };
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    public void handlePurchase(Purchase purchase) {
        // Only a PURCHASED purchase that is not yet acknowledged reaches consumePurchase. A
        // PENDING purchase is only logged, and null or other states are ignored.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtil.error("GooglePay", "handlePurchase acknowledge state is : " + purchase.isAcknowledged());
            if (!purchase.isAcknowledged()) {
                consumePurchase(purchase);
            }
        } else if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            LogUtil.error("GooglePay", "handlePurchase state is PENDING : " + purchase.isAcknowledged());
        }
    }

    /**
     * A null billingClient returns with no listener callback. The sku argument is stored as
     * productType, so a later PURCHASED result counts as success only if it equals
     * BillingClient.SkuType.SUBS.
     */
    public void startPurchase(Activity activity, String sku, SkuDetails skuDetails) {
        if (billingClient == null) {
            return;
        }
        productType = sku;
        LogUtil.debug("GooglePay", "user buy : " + skuDetails);
        LogUtil.debug("GooglePay", "jump to google ");
        BillingFlowParams Params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, Params);
    }

    /**
     * When the client is not ready, the callback gets null at once on the calling thread;
     * otherwise it is answered asynchronously. The productType parameter shadows the field, so
     * this query does not change how purchases are reported.
     */
    public void querySkuDetails(ArrayList<String> ids, String productType, SkuDetailsCallback callback) {

        if (!isReady()) {
            if (callback != null) {
                callback.onSkuDetailsResult(null);
            }
            return;
        }

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> list) {

                // A non-OK code gives null. An OK code passes Play's list as it is, and that list
                // may be null or empty.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        // 回调
                        callback.onSkuDetailsResult(list);
                    }
                } else {
                    if (callback != null) {
                        callback.onSkuDetailsResult(null);
                    }
                }
            }
        };
        SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
        skuBuilder.setSkusList(ids).setType(productType);
        LogUtil.debug("GooglePay", "query product" + JsonParser.toJson(ids));
        billingClient.querySkuDetailsAsync(skuBuilder.build(), skuDetailsResponseListener);
    }

    /**
     * On success resultCode is OK. A purchase that does not count gives -2, and cancelling gives
     * USER_CANCELED; any other result passes Play's code. The purchase is non-null only when a
     * purchase list arrived, and errorMessage is set only in the other-error case.
     */
    public interface PurchaseListener {
        void onPurchaseResult(boolean isSuccess, int resultCode, Purchase purchase, String errorMessage);
    }

    public interface SkuDetailsCallback {
        void onSkuDetailsResult(List<SkuDetails> details);
    }
}
