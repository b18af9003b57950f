/*
 * Wraps the Play Billing client in a single shared instance that connects, loads product details,
 * starts purchases and sends finished purchases to server sync. initBillingClient builds the
 * client with this object as purchase listener. A successful setup marks it connected and replays
 * owned purchases through syncOldOrders. New purchases go from onPurchasesUpdated through
 * handlePurchase to syncOrder, which routes them by the skuType that launchPurchase last set.
 * Subscription results go to the registered PurchaseListeners, while synced in-app purchases are
 * acknowledged and consumed. querySkuDetails fills skuDetailsMap, which launchPurchase reads, so
 * details for a sku must be loaded before it is bought.
 */
package com.cydelor.challenge.config;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cydelor.challenge.util.FormatUtils;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayManager implements PurchasesUpdatedListener {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GooglePayManager instance = null;
    /**
     * Holds the application context weakly. initBillingClient sets it, ensureConnected uses it to
     * rebuild the client, and syncSubsOrder reads it.
     */
    private WeakReference<Context> appContextRef;
    private BillingClient billingClient;
    private String packageName;
    /**
     * Created lazily by addPurchaseListener and null until the first listener is added;
     * notifyPurchaseListeners and removePurchaseListener both check for null.
     */
    private List<PurchaseListener> purchaseListeners;
    /**
     * Written only by the billing setup and disconnect callbacks, and false until setup reports
     * OK.
     */
    private boolean connected;
    /**
     * Product details keyed by sku id. Every successful querySkuDetails fills it, and
     * launchPurchase reads it.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Type of the purchase flow in progress. launchPurchase overwrites it and syncOrder reads it
     * to choose subscription or in-app sync, so a purchase update is treated as the type of the
     * most recent launch.
     */
    public String skuType = BillingClient.SkuType.INAPP;

    private GooglePayManager() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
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

    /**
     * 确保结算客户端已连接，若未连接则尝试重新初始化。
     *
     * @return 返回结算客户端是否已连接。
     */
    private boolean ensureConnected() {
        boolean res = connected && billingClient != null;
        // A reconnect is tried only once an earlier initBillingClient has stored a context. The
        // returned value is still the state before this attempt, because setup finishes
        // asynchronously, so the current caller gets false.
        if (!res && appContextRef != null) {
            initBillingClient(appContextRef.get());
        }
        return res;
    }

    /**
     * 处理购买更新
     *
     * @param billingResult 结算结果
     * @param list          更新的购买列表
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only an OK code with a non-empty list is handled. Cancellation and other codes are only
        // logged, so no listener hears about failed or cancelled flows.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(list)) {
            for (Purchase purchase : list) {
                LogUtils.logDebug("GooglePay", "google pay success : " + purchase.getSkus().get(0) + " id :" + purchase.getOrderId());
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtils.logDebug("GooglePay", "google pay fail : user cancel");
        } else {
            LogUtils.logDebug("GooglePay", "google pay fail : " + billingResult.getDebugMessage());
        }
    }

    /**
     * 处理购买请求
     *
     * @param purchase 包含购买信息的对象
     */
    public void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases reach syncOrder; any other state, including PENDING, is not
        // synced here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            syncOrder(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

        }
    }

    /**
     * 初始化计费客户端
     *
     * @param its 上下文
     */
    public void initBillingClient(Context its) {
        // A context is stored only if none is held or the held one was cleared, and the
        // application context is kept rather than the one passed in.
        if (appContextRef == null || appContextRef.get() == null) {
            appContextRef = new WeakReference<>(its.getApplicationContext());
        }
        if (packageName == null) {
            packageName = its.getPackageName();
        }
        // When the asset text is empty, the method returns before any client is built or
        // connected, so ensureConnected keeps failing and each later call repeats this read.
        String base64 = FormatUtils.readAssetText(its);
        if (StringUtils.isEmpty(base64)) {
            return;
        }

        // Each call builds a new client and replaces any earlier one in billingClient.
        // enablePendingPurchases lets flows end with PENDING purchases, which handlePurchase then
        // skips.
        billingClient = BillingClient.newBuilder(its)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.logDebug("GooglePay", "init Google pay : success");
                    // Set before syncOldOrders runs so that its ensureConnected check passes
                    // instead of starting another init.
                    connected = true;
                    //同步本地订单 方式补单
                    GooglePayManager.this.syncOldOrders();

                } else {
                    LogUtils.logDebug("GooglePay", "init Google pay : fail");
                    connected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, the next ensureConnected call rebuilds the client through
                // initBillingClient.
                connected = false;
                LogUtils.logDebug("GooglePay", "init Google pay : fail");
            }
        });

    }

    /**
     * 加载产品详情
     */
    public void loadProductSkus() {
        // Hard-coded in-app product ids; they are the same ids that syncInAppOrder matches to pick
        // its server sync call.
        ArrayList<String> skus = new ArrayList<String>();

        skus.add("1000_superlike10");
        skus.add("1000_rewind10");

        // No callback is passed, so the only effect is filling skuDetailsMap for launchPurchase.
        querySkuDetails(skus, BillingClient.SkuType.INAPP, null);

    }

    /**
     * 同步本地订单
     *
     * @param purchase 包含购买信息
     */
    private void syncOrder(Purchase purchase) {
        // "subs" is the value of BillingClient.SkuType.SUBS. A skuType other than subs or inapp
        // syncs nothing.
        if ("subs".equals(skuType)) {
            // Subscription sync results are forwarded to every listener together with the
            // purchase.
            syncSubsOrder(purchase, (result, code, desc) -> notifyPurchaseListeners(result, code, purchase));
        } else if (BillingClient.SkuType.INAPP.equals(skuType)) {
            // In-app sync results are not sent to listeners. On success the purchase is
            // acknowledged and consumed.
            syncInAppOrder(purchase, (result, code, desc) -> {
                if (result) {
                    //消耗商品
                    consumeAndAcknowledge(purchase);
                }
            });
        }
    }

    /**
     * 从购买监听器列表中移除指定的监听器
     *
     * @param purchaseListener 要移除的购买监听器
     */
    public void removePurchaseListener(PurchaseListener purchaseListener) {
        // Removes one occurrence; a null or absent listener makes this a no-op.
        if (purchaseListener != null && purchaseListeners != null && purchaseListeners.contains(purchaseListener)) {
            purchaseListeners.remove(purchaseListener);
        }
    }

    /**
     * 同步订阅订单
     *
     * @param purchase 包含购买信息
     * @param callback 购买回调接口
     */
    private void syncSubsOrder(Purchase purchase, PurchaseSync.PurchaseCallback callback) {
        // Reads appContextRef directly, so initBillingClient must have run first. When the context
        // is gone, listeners get a failure with code 0 and no sync happens.
        if (appContextRef.get() == null) {
            notifyPurchaseListeners(false, 0, purchase);
            return;
        }
        LogUtils.logDebug("GooglePay", "sync subs order : " + purchase.getSkus().get(0) + " id :" + purchase.getOrderId());
        // The callback is null when this is reached from syncOldOrders.
        PurchaseSync.syncSubscription(appContextRef.get(), purchase, callback);

    }

    /**
     * 消耗商品并确认购买。
     * 可以在购买具体商品后进行确认
     *
     * @param purchase 包含购买信息
     */
    public void consumeAndAcknowledge(final Purchase purchase) {

        LogUtils.logDebug("GooglePay", "consume product : " + purchase.getSkus().get(0) + " id :" + purchase.getOrderId());

        LogUtils.logDebug("GooglePay", "purchase status  : " + purchase.getPurchaseState() + "  ( UNSPECIFIED_STATE = 0; PURCHASED = 1 ;PENDING = 2;) ");

        // Acknowledge and consume both start with the same token and do not wait for each other.
        // Their results are only logged, so this method neither reports a failure to listeners nor
        // retries it.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    LogUtils.logDebug("GooglePay", "acknowledge product result  code : "
                            + billingResult.getResponseCode() + " msg : " + billingResult.getDebugMessage());

                });

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Consuming frees the in-app product so that it can be bought again.
        billingClient.consumeAsync(consumeParams, (billingResult, token) ->
        {
            LogUtils.logDebug("GooglePay", "consume product result  code : "
                    + billingResult.getResponseCode() + " msg : " + billingResult.getDebugMessage());

        });

    }

    /**
     * 查询商品信息
     *
     * @param skuList  待查询sku列表
     * @param skuType  待查询sku类型。消耗品为inapp；订阅为subs
     * @param callback 结果回调
     */
    public void querySkuDetails(ArrayList<String> skuList, String skuType, SkuDetailsCallback callback) {
        // When not connected, the callback gets null at once, just as for an error reply, and a
        // reconnect starts in the background.
        if (!ensureConnected()) {
            if (callback != null) {
                callback.onSkuDetails(null);
            }
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        // An OK reply is passed on as returned, which may be empty or null. Only non-OK replies
        // are turned into null.
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!CollectionUtils.isEmpty(skuDetailsList)) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // Later queries overwrite entries for the same sku, and old
                                // entries are never removed.
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                        if (callback != null) {
                            callback.onSkuDetails(skuDetailsList);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSkuDetails(null);
                        }
                    }
                });
    }

    /**
     * 商品详情查询结果回调
     */
    public interface SkuDetailsCallback {
        void onSkuDetails(List<SkuDetails> skuList);
    }

    /**
     * 查询并同步之前的订单
     */
    public void syncOldOrders() {
        // When not connected this returns after starting a reconnect; a successful reconnect calls
        // this method again from onBillingSetupFinished.
        if (!ensureConnected()) {
            return;
        }
        LogUtils.logDebug("GooglePay", "query and sync old order");
        // Both queries start inside runAsync: subscriptions first, then in-app.
        DisplayUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subsPurchases) -> {
                LogUtils.logDebug("GooglePay", "query subs order");
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!CollectionUtils.isEmpty(subsPurchases)) {
                        for (Purchase purchase : subsPurchases) {
                            // Restored subscriptions are synced with no callback, so on this path
                            // listeners hear only the failure sent when the context is gone.
                            syncSubsOrder(purchase, null);
                        }
                    }
                }
                });

                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inAppPurchases) -> {
                LogUtils.logDebug("GooglePay", "query inAPP order");
                if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!CollectionUtils.isEmpty(inAppPurchases)) {
                        for (Purchase purchase : inAppPurchases) {
                            // Restored in-app purchases follow the same path as new ones: they are
                            // acknowledged and consumed only after the server sync succeeds.
                            syncInAppOrder(purchase, new PurchaseSync.PurchaseCallback() {
                                @Override
                                public void onResult(boolean b, int i, String s) {
                                    if (b) {
                                        GooglePayManager.this.consumeAndAcknowledge(purchase);
                                    }
                                }
                            });
                        }
                    }
                }
                });
            }
        });


    }

    public void addPurchaseListener(PurchaseListener purchaseListener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        if (purchaseListeners == null) {
            purchaseListeners = new ArrayList<>();
        }
        if (purchaseListener != null) {
            purchaseListeners.add(purchaseListener);
        }
    }

    /**
     * 通知监听者购买结果
     *
     * @param result   购买是否成功
     * @param code     结果状态码
     * @param purchase 购买项的详细信息
     */
    private void notifyPurchaseListeners(boolean result, int code, Purchase purchase) {
        // The loop walks the live list, so listeners must not add or remove listeners from inside
        // onPurchaseResult.
        if (purchaseListeners != null && !purchaseListeners.isEmpty()) {
            for (PurchaseListener listener : purchaseListeners) {
                listener.onPurchaseResult(result, code, purchase);
            }
        }

    }

    /**
     * 同步 InApp 订单信息到服务器
     *
     * @param purchase 购买信息
     * @param callback 同步购买后的回调方法
     */
    private void syncInAppOrder(Purchase purchase, PurchaseSync.PurchaseCallback callback) {
        LogUtils.logDebug("GooglePay", "sync inAPP order : " + purchase.getSkus().get(0) + " id :" + purchase.getOrderId());
        // Routes on the first sku: each of the two hard-coded ids has its own sync call, and every
        // other in-app sku is synced as a coin bag.
        switch (purchase.getSkus().get(0)) {
            case "1000_superlike10":
                PurchaseSync.syncSuperLike(packageName, purchase, callback);
                break;
            case "1000_rewind10":
                PurchaseSync.syncRewind(packageName, purchase, callback);
                break;
            default:
                PurchaseSync.syncCoinBag(packageName, purchase, callback);
                break;
        }
    }

    /**
     * 发起购买请求
     *
     * @param activity 购买请求来源的活动
     * @param skuType  待购买商品的sku类型。消耗品为inapp；订阅为subs
     * @param sku      待购买商品的sku
     */
    public void launchPurchase(Activity activity, String skuType, String sku) {
        // Sets the shared skuType, which syncOrder reads later when the result arrives.
        this.skuType = skuType;
        LogUtils.logDebug("GooglePay", "user buy : " + sku);
        LogUtils.logDebug("GooglePay", "jump to google ");
        // Uses details cached by querySkuDetails, so the sku must be loaded first; the map returns
        // null for an unknown sku.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsMap.get(sku))
                .build();
        // The outcome arrives asynchronously in onPurchasesUpdated and is not returned here.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 购买结果回调
     */
    public interface PurchaseListener {
        void onPurchaseResult(boolean result, int code, Purchase purchase);
    }
}
