/*
 * Wraps the Play Billing client as a process-wide singleton that connects, loads product details
 * and owned purchases, acknowledges completed purchases and reports each stage to registered
 * callbacks. startConnect stores the SKU catalogue and opens the connection, and a successful
 * setup notifies callbacks with onConnectedResponse(true). Registering a callback then triggers
 * syncProductInfo and syncPurchaseList, which fire one async query per product type and publish
 * merged results once every expected type has answered. New or restored purchases go through
 * acknowledgePurchase, and a successful acknowledgement builds a PurchaseInfo, refreshes the
 * purchase list, notifies callbacks and sends verification and analytics events. Client callbacks
 * are reposted to the main looper through mainHandler, so the shared lists and flags are read and
 * written there.
 */
package com.android.library.lanrovo.billinglib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cydelor.common.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing {

    public static final String CONST_KEY_ADJUSTADID = "key_adjustAdid";
    public static final String CONST_KEY_FIREBASEID = "key_firebaseid";
    public static final String CONST_KEY_AFID = "key_afid";
    public static final String CONST_KEY_EVENT_ADJUST_SUBS_ID = "key_event_adjust_subs_id";
    public static final String CONST_KEY_EXTRA = "key_event_extra";
    protected static final String TAG = "BillingV2";

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Billing _instance;
    /**
     * Static catalogue of configured SKUs, used to build product queries and to filter which
     * purchases get acknowledged; startConnect appends to it and never clears it.
     */
    protected static ArrayList<SkuInfo> skuList = new ArrayList<>();
    protected BillingClient billingClient;
    protected Context mContext;
    private volatile Handler mainHandler;
    /**
     * Property bag keyed by the CONST_KEY_* constants, holding attribution ids, the subscription
     * event id and an extra Bundle that are copied into PurchaseInfo and passed to BillingEvent.
     */
    protected volatile Bundle mPropertys = new Bundle();
    /**
     * Merged product list, subscriptions first and then in-app, rebuilt by
     * ensureQueryProductResponse and searched by findProductDetailsBySku.
     */
    protected List<ProductDetails> mProductDetails = new ArrayList<>();
    /**
     * Owned purchases of both types, cleared at the start of each syncPurchaseList and filled by
     * its two listeners.
     */
    protected List<Purchase> mPurchaseList = new ArrayList<>();
    /**
     * These two flags mark which purchase query has answered; ensureQueryPurchasedResponse
     * publishes only once both are true.
     */
    protected volatile boolean mSyncPurchaseInApp = false;
    protected volatile boolean mSyncPurchaseSubs = false;
    /**
     * Product details per product type; its size is compared with mBillingTypeCount to decide when
     * every query has answered.
     */
    protected volatile Map<String, List<ProductDetails>> mMapProductDetails = new HashMap<>(2);
    /**
     * Number of product-type queries syncProductInfo expects an answer from: 2 when the catalogue
     * has both INAPP and SUBS entries, otherwise 1.
     */
    protected volatile int mBillingTypeCount = 2;
    /**
     * Remaining reconnect attempts after a service disconnect, counting down from 3 to 0.
     */
    protected int disConnectCountTime = 3;
    protected SendService sendService = new SendService();
    protected boolean isDebug = false;
    /**
     * Guards that stop a second product or purchase sync from starting while one is running; they
     * are reset on the main thread when the merged result is published.
     */
    protected boolean isSyncProductInfo = false;
    protected boolean isSyncPurchaseInfo = false;
    /**
     * Product ids whose acknowledgement is in flight, so that a repeated update for the same
     * purchase does not send a second acknowledge request.
     */
    private volatile List<String> acknowledgingList = new ArrayList<>();
    /**
     * Listeners notified of connection, product, purchase and failure events; they are added,
     * removed and iterated on the main thread.
     */
    List<BillingCallback> billingCallbacks = new ArrayList<>();

    private Billing() {
    }

    /**
     * Lazily creates the single instance with double-checked locking, so concurrent first calls
     * still share one object.
     */
    public static Billing getInstance() {
        if (_instance == null) {
            synchronized (Billing.class) {
                if (_instance == null) {
                    _instance = new Billing();
                }
            }
        }
        return _instance;
    }

    /**
     * Acknowledges each purchase in the list that belongs to the configured SKUs, is in the
     * purchased state and has not been acknowledged yet; a null or empty list does nothing.
     */
    private void acknowledgePurchase(List<Purchase> purchaseList) {
        if (purchaseList == null || purchaseList.isEmpty()) {
            return;
        }

        for (Purchase purchase : purchaseList) {

            if (BillingUtil.includePurchaseList(skuList, purchase) && BillingUtil.isPurchased(purchase)) {
                if (isDebug) {
                    List<String> prodects = purchase.getProducts();
                    if (prodects != null && !prodects.isEmpty()) {
                        Log.e(TAG, "acknowledgePurchase isPurchased " + prodects.get(0));
                    }
                }
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    /**
     * Sends one acknowledge request, then on the main thread either reports success with a filled
     * PurchaseInfo or passes the failing BillingResult to every callback.
     */
    private void acknowledgePurchase(Purchase item) {
        if (item == null) {
            return;
        }
        // Skips the request when all of this purchase's product ids are already being
        // acknowledged, for example when onPurchasesUpdated and syncPurchaseList both deliver the
        // same purchase.
        if (acknowledgingList.containsAll(item.getProducts())) {
            return;
        }
        acknowledgingList.addAll(item.getProducts());
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(item.getPurchaseToken())
                        .build();

        if (billingClient != null) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    ensureMainThread("onAcknowledgePurchaseResponse");
                    if (isDebug) {
                        Log.e(TAG, "onAcknowledgePurchaseResponse");
                    }
                    // The client may call back off the main thread, so the result is handled on
                    // the main looper, where the callbacks and lists are used.
                    mainHandler.post(() -> {
                        // Clears the in-flight marker before looking at the result, so a failed
                        // acknowledgement can be retried by a later sync.
                        acknowledgingList.removeAll(item.getProducts());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Success is reported only for products whose details were already
                            // loaded; if the product is not in mProductDetails, no callback fires.
                            ProductDetails productDetails = findProductDetailsBySku(BillingUtil.getProductId(item));
                            if (productDetails == null) {
                                return;
                            }
                            // Attribution ids are copied in only when set, so the PurchaseInfo
                            // fields stay null otherwise.
                            PurchaseInfo info = new PurchaseInfo(item, productDetails);
                            String adId = getCurrentAdjustAdId();
                            if (!TextUtils.isEmpty(adId)) {
                                info.idfa = adId;
                            }
                            String fireId = getCurrentFirebaseId();
                            if (!TextUtils.isEmpty(fireId)) {
                                info.firebaseid = fireId;
                            }
                            String afId = getCurrentAfId();
                            if (!TextUtils.isEmpty(afId)) {
                                info.afid = afId;
                            }
                            // Refreshes the purchase list so that isProductPurchased and
                            // launchPurchase see the newly acknowledged purchase.
                            syncPurchaseList();
                            for (BillingCallback callback : billingCallbacks) {
                                callback.onPurchaseSuccess(info);
                            }
                            onPurchaseSuccessEvent(info);
                        } else {
                            for (BillingCallback callback : billingCallbacks) {
                                callback.onPurchaseFailed(billingResult);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only logs when debug is on and the caller is off the main thread; it never switches threads
     * itself.
     */
    private void ensureMainThread(String tag) {
        if (isDebug && !BillingUtil.isMainThread()) {
            Log.d(TAG, "tag: " + tag +", isNotInMainThread");
        }
    }

    /***
     * 确保都获取到了商品信息
     */
    private void ensureQueryProductResponse() {
        // With both types configured, the first answer leaves the map at size 1 of 2 and nothing
        // happens; the second reaches 2 and triggers the merge.
        if (mMapProductDetails.size() == mBillingTypeCount) {
            mainHandler.post(() -> {
                isSyncProductInfo = false;
                // The merge and callbacks run on the main looper, and isSyncProductInfo is cleared
                // there so a new sync may start.
                mProductDetails.clear();
                List<ProductDetails> listSubs = mMapProductDetails.get(BillingClient.ProductType.SUBS);
                if (listSubs != null) {
                    mProductDetails.addAll(listSubs);
                }
                List<ProductDetails> listInApp = mMapProductDetails.get(BillingClient.ProductType.INAPP);
                if (listInApp != null) {
                    mProductDetails.addAll(listInApp);
                }
                if (isDebug) {
                    Log.e(TAG, "syncProductInfo end");
                }
                for (BillingCallback callback : billingCallbacks) {
                    callback.onProductDetailsResponse(mProductDetails);
                }
            });
        }
    }

    private void ensureQueryPurchasedResponse() {
        // Publishes only after both the SUBS and INAPP listeners have answered; the first to
        // arrive returns without doing anything.
        if (mSyncPurchaseInApp && mSyncPurchaseSubs) {
            if (isDebug) {
                Log.e(TAG, "ensureQueryPurchasedResponse");
            }
            mainHandler.post(() -> {
                isSyncPurchaseInfo = false;
                if (isDebug) {
                    Log.e(TAG, "syncPurchaseList end");
                }
                // Restored purchases are checked for acknowledgement before callbacks receive the
                // list.
                acknowledgePurchase(mPurchaseList);
                for (BillingCallback callback : billingCallbacks) {
                    callback.onQueryPurchasedResponse(mPurchaseList);
                }
            });
        }
    }

    /**
     * Linear search by product id; returns null when the details are not loaded yet or the id is
     * unknown.
     */
    private ProductDetails findProductDetailsBySku(String productId) {
        if (mProductDetails != null && mProductDetails.size() > 0) {
            for (ProductDetails object : mProductDetails) {
                if (object.getProductId().equals(productId)) {
                    return object;
                }
            }
        }
        return null;
    }

    private void log(List<ProductDetails> skuDetails, String title) {
        if (isDebug && skuDetails != null && !skuDetails.isEmpty()) {
            for (ProductDetails details : skuDetails) {
                Log.e(TAG, title + details.toString());
            }
        }
    }

    /**
     * Forwards a confirmed purchase to the verification service and to the analytics event
     * together with the stored properties.
     */
    private void onPurchaseSuccessEvent(PurchaseInfo purchaseInfo) {
        sendService.sendBillingVerify(mContext, purchaseInfo);
        BillingEvent.INSTANCE.onPurchaseSuccessEvent(mContext, purchaseInfo, mPropertys);
    }

    /**
     * Creates the main-thread handler and the billing client once; later calls reuse the existing
     * client, and no client is built while the network is unavailable.
     */
    private void startConnect(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mContext = context.getApplicationContext();
        // With no network the method returns before building a client, so billingClient stays null
        // and isReady stays false until a later call.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Log.e(TAG, "billing connectFailed because network error!");
            return;
        }
        if (billingClient != null) {
            return;
        }
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        ensureMainThread("onPurchasesUpdated");
                        if (isDebug) {
                            Log.e(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
                        }
                        // Successful purchase updates go to acknowledgePurchase, which reports
                        // success only after the acknowledgement; any other response code,
                        // including a user cancel, goes to onPurchaseFailed.
                        mainHandler.post(() -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                acknowledgePurchase(list);
                            } else {
                                for (BillingCallback callback : billingCallbacks) {
                                    callback.onPurchaseFailed(billingResult);
                                }
                            }
                        });
                    }
                }).enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                ensureMainThread("onBillingServiceDisconnected");
                // Logs the number of attempts already used: 0 on the first disconnect while the
                // counter is still 3.
                Log.e(TAG, "billing connectFailed " + (3 - disConnectCountTime));
                mainHandler.post(() -> {
                    // Retries the connection with this same listener up to three times, then tells
                    // callbacks that the connection failed.
                    if (disConnectCountTime > 0) {
                        disConnectCountTime--;
                        Log.e(TAG, "billing reConnect try " + (3 - disConnectCountTime) + "...");
                        if (billingClient != null) {
                            billingClient.startConnection(this);
                        }
                    } else {
                        for (BillingCallback callback : billingCallbacks) {
                            callback.onConnectedResponse(false);
                        }
                    }
                });
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ensureMainThread("onBillingSetupFinished");
                Log.e(TAG, "billing connectFinish");
                // Setup is reported as success to callbacks whatever the BillingResult code is.
                mainHandler.post(() -> {
                    for (BillingCallback callback : billingCallbacks) {
                        callback.onConnectedResponse(true);
                    }
                });
            }
        });
    }

    /**
     * Adds a callback once and immediately starts product and purchase syncs so the newcomer
     * receives current data; a duplicate or null callback returns without syncing.
     */
    public void addBillingCallback(BillingCallback callback) {
        if (callback == null) {
            return;
        }
        ensureMainThread("addBillingCallback");
        if (!billingCallbacks.contains(callback)) {
            billingCallbacks.add(callback);
        } else {
            return;
        }
        syncProductInfo();
        syncPurchaseList();
    }

    /**
     * Closes the connection only if the client is ready; the client reference itself is kept.
     */
    public void endConnect() {
        if (isReady()) {
            billingClient.endConnection();
        }
    }

    public String getCurrentAdjustAdId() {
        return mPropertys.getString(CONST_KEY_ADJUSTADID);
    }

    public String getCurrentAfId() {
        return mPropertys.getString(CONST_KEY_AFID);
    }

    public String getCurrentFirebaseId() {
        return mPropertys.getString(CONST_KEY_FIREBASEID);
    }

    public String getEventAdjustSubsId() {
        return mPropertys.getString(CONST_KEY_EVENT_ADJUST_SUBS_ID);
    }

    /**
     * Checks the first owned purchase containing the id and returns its purchased state; later
     * purchases with the same id are not consulted.
     */
    public boolean isProductPurchased(String productID) {
        if (mPurchaseList != null) {
            for (Purchase productDetails : mPurchaseList) {
                List<String> hasPurchasedId = productDetails.getProducts();
                if (hasPurchasedId.contains(productID)) {
                    return BillingUtil.isPurchased(productDetails);
                }
            }
        }
        return false;
    }

    /**
     * Returns false while no client exists or it is not connected, and logs diagnostic state
     * through BillingUtil in that case.
     */
    public boolean isReady() {
        ensureMainThread("isReady");
        boolean isBillingClientReady = billingClient != null && billingClient.isReady();
        if (!isBillingClientReady) {
            BillingUtil.printInfos(this);
        }
        return isBillingClientReady;
    }

    /**
     * Starts the purchase flow for a loaded product unless an owned purchase of it is already in
     * the purchased state; unknown ids and a client that is not ready return silently.
     */
    public void launchPurchase(Activity activity, String skuInfo) {
        if (!isReady()) {
            return;
        }
        ensureMainThread("launchPurchase");
        ProductDetails productDetails = findProductDetailsBySku(skuInfo);
        if (productDetails != null) {
            //检测是否购买过
            if (mPurchaseList != null && mPurchaseList.size() > 0) {
                for (Purchase purchase : mPurchaseList) {
                    List<String> hasPurchasedId = purchase.getProducts();
                    if (hasPurchasedId.contains(skuInfo)) {
                        if (BillingUtil.isPurchased(purchase)) {
                            Log.e(TAG, "already purchased " + skuInfo);
                            return;
                        }
                    }
                }
            }

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // Subscriptions carry offers, and the flow needs an offer token, so the first offer in
            // the list is always used; in-app products have no offers and go without one.
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            if (offerDetails != null && !offerDetails.isEmpty()) {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerDetails.get(0).getOfferToken())
                                .build()
                );
            } else {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );
            }
            if (billingClient != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        } else {
            if (isDebug) {
                Log.e(TAG, "could not found right sku:" + skuInfo);
            }
        }
    }

    /**
     * Removing a callback that is not registered, or null, does nothing.
     */
    public void removeBillingCallback(BillingCallback callback) {
        if (callback == null) {
            return;
        }
        ensureMainThread("removeBillingCallback");
        if (billingCallbacks.contains(callback)) {
            billingCallbacks.remove(callback);
        }
    }

    public void setAdjustAdId(String adjustAdId) {
        if (isDebug) {
            Log.e(TAG, "setAdjustAdId " + adjustAdId);
        }
        mPropertys.putString(CONST_KEY_ADJUSTADID, adjustAdId);
    }

    public void setAfId(String afid) {
        if (isDebug) {
            Log.e(TAG, "setAfid " + afid);
        }
        mPropertys.putString(CONST_KEY_AFID, afid);
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setEventAdjustSubsId(String eventId) {
        mPropertys.putString(CONST_KEY_EVENT_ADJUST_SUBS_ID, eventId);
    }

    /**
     * The extra Bundle is stored under CONST_KEY_EXTRA alongside the ids and reaches BillingEvent
     * through mPropertys.
     */
    public void setEventExtraParam(Bundle extraParam) {
        mPropertys.putBundle(CONST_KEY_EXTRA, extraParam);
    }

    public void setFirebaseId(String firebaseId) {
        if (isDebug) {
            Log.e(TAG, "setFirebaseId " + firebaseId);
        }
        mPropertys.putString(CONST_KEY_FIREBASEID, firebaseId);
    }

    /**
     * Recreates the service if it was cleared, then points verification requests at the given
     * host.
     */
    public void setHost(String uri) {
        if (sendService == null) {
            sendService = new SendService();
        }
        if (isDebug) {
            Log.e(TAG, "setHost " + uri);
        }
        sendService.setHost(uri);
    }

    /**
     * Registers the SKU catalogue and connects; a null list keeps the current catalogue and type
     * count.
     */
    public void startConnect(Context context, List<SkuInfo> skuInfos) {
        ensureMainThread("startConnect");
        if (skuInfos != null) {
            boolean hasInapp = false;
            boolean hasSubs = false;
            // Adds to the static list, so repeated calls accumulate entries, and the type scan
            // below runs over the whole accumulated list.
            skuList.addAll(skuInfos);
            for (SkuInfo skuInfo : skuList) {
                if (skuInfo.type.equals(BillingClient.ProductType.INAPP)) {
                    hasInapp = true;
                }
                if (skuInfo.type.equals(BillingClient.ProductType.SUBS)) {
                    hasSubs = true;
                }
            }
            // Example: a catalogue with only SUBS entries gives 1, so the single SUBS answer
            // completes the product sync.
            if (hasInapp && hasSubs) {
                mBillingTypeCount = 2;
            } else {
                mBillingTypeCount = 1;
            }
        }
        startConnect(context);
    }

    /**
     * Queries product details for all configured SKUs, one request per product type, and publishes
     * through ensureQueryProductResponse; it does nothing when the client is not ready or a sync
     * is already running.
     */
    public void syncProductInfo() {
        if (!isReady()) {
            if (isDebug) {
                Log.e(TAG, "isNotReady syncProductInfo return ");
            }
            return;
        }

        ensureMainThread("syncProductInfo");
        if (isSyncProductInfo) {
            return;
        } else {
            isSyncProductInfo = true;
        }
        //一定要做清理
        mMapProductDetails.clear();

        ArrayList<QueryProductDetailsParams.Product> queryProductListSubs = new ArrayList<>();
        ArrayList<QueryProductDetailsParams.Product> queryProductListInapp = new ArrayList<>();

        // Any SKU whose type is not SUBS is queried as INAPP.
        for (SkuInfo skuInfo : skuList) {
            if (skuInfo.type.equals(BillingClient.ProductType.SUBS)) {
                queryProductListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuInfo.sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            } else {
                queryProductListInapp.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuInfo.sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }
        if (!queryProductListSubs.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(queryProductListSubs)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, list) -> {
                        Billing.this.ensureMainThread("onProductDetailsResponseSubs");
                        if (isDebug) {
                            Log.e(TAG, "onProductDetailsResponse Subs response: " + billingResult.getResponseCode()
                                    + "," + billingResult.getDebugMessage());
                        }
                        log(list, "onProductDetailsResponse subs ");
                        // The list is stored even when the response code is not OK, so a failed
                        // type still counts as answered and the merge skips a null list.
                        mMapProductDetails.put(BillingClient.ProductType.SUBS, list);
                        ensureQueryProductResponse();
                    }
            );
        }

        if (!queryProductListInapp.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(queryProductListInapp)
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, list) -> {
                        ensureMainThread("onProductDetailsResponseInApp");
                        if (isDebug) {
                            Log.e(TAG, "onProductDetailsResponse InApp response: " + billingResult.getResponseCode()
                                    + "," + billingResult.getDebugMessage());
                        }
                        log(list, "onProductDetailsResponse inapp ");
                        mMapProductDetails.put(BillingClient.ProductType.INAPP, list);
                        ensureQueryProductResponse();
                    }
            );
        }
    }


    /**
     * Reloads owned purchases of both types, merges them without duplicates and hands them to
     * ensureQueryPurchasedResponse; it does nothing when the client is not ready or a sync is
     * already running.
     */
    public void syncPurchaseList() {
        if (!isReady()) {
            if (isDebug) {
                Log.e(TAG, "isNotReady syncPurchaseList return ");
            }
            return;
        }

        ensureMainThread("syncPurchaseList");
        if (isSyncPurchaseInfo) {
            return;
        } else {
            isSyncPurchaseInfo = true;
        }

        // The flags and the list are reset before querying, so the merged result contains only
        // purchases from this round.
        mSyncPurchaseInApp = false;
        mSyncPurchaseSubs = false;
        mPurchaseList.clear();

        PurchasesResponseListener listenerSubs = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryPurchasesResult, List<Purchase> purchasesResult) {
                Billing.this.ensureMainThread("onQueryPurchasesResponseSubs " + (purchasesResult == null));
                // An error code is only logged; the type is still marked as answered so the merge
                // is not blocked.
                if (queryPurchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "purchasesResultSubs errCode = " + queryPurchasesResult.getResponseCode());
                }
                if (purchasesResult != null) {
                    for (Purchase purchase : purchasesResult) {
                        // Skips a purchase already present in the merged list.
                        if (!mPurchaseList.contains(purchase)) {
                            mPurchaseList.add(purchase);
                        }
                    }
                }
                mSyncPurchaseSubs = true;
                ensureQueryPurchasedResponse();
            }
        };

        PurchasesResponseListener listenerInApp = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult queryPurchasesResult, List<Purchase> purchasesResult) {
                Billing.this.ensureMainThread("onQueryPurchasesResponseInApp " + (purchasesResult == null));
                if (queryPurchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "purchasesResultInApp errCode = " + queryPurchasesResult.getResponseCode());
                }
                if (purchasesResult != null) {
                    for (Purchase purchase : purchasesResult) {
                        if (!mPurchaseList.contains(purchase)) {
                            mPurchaseList.add(purchase);
                        }
                    }
                }
                mSyncPurchaseInApp = true;
                ensureQueryPurchasedResponse();
            }
        };

        // Both queries are always issued, so both listeners answer and set their flags before the
        // result is published.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                listenerSubs);

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                listenerInApp);
    }

    /**
     * Receives every outcome of this class; the calls are posted to the main looper from the
     * client callbacks.
     */
    public interface BillingCallback {
        void onConnectedResponse(boolean isOk);

        void onProductDetailsResponse(List<ProductDetails> list);

        void onPurchaseFailed(BillingResult billingResult);

        void onPurchaseSuccess(PurchaseInfo info);

        void onQueryPurchasedResponse(List<Purchase> list);
    }
}
