/*
 * Thin singleton in front of the billing library's Billing singleton. init registers the product
 * list, turns on debug, sets the server host and starts connecting, while an AppSet ID lookup
 * fills the Firebase ID slot later. The methods ending in 2 forward to Billing. The sync and
 * launch calls do nothing unless Billing reports ready, so init and a finished connection must
 * come first.
 */
package com.cydelor.justshot.subscribe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.library.lanrovo.billinglib.Billing;
import com.android.library.lanrovo.billinglib.SkuInfo;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.cydelor.network.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅客户端
 */
public class SubscribeClient {
    private SubscribeClient() {

    }


    /**
     * Builds a new list on each call, with four subscription entries and one in-app entry.
     */
    private static List<SkuInfo> getSkuList() {

        List<SkuInfo> list = new ArrayList<>();
        list.add(new SkuInfo(BillingClient.SkuType.SUBS, "vip_1_month_no_free"));
        list.add(new SkuInfo(BillingClient.SkuType.SUBS, "vip_1_month"));
        list.add(new SkuInfo(BillingClient.SkuType.SUBS, "vip_1_year"));
        list.add(new SkuInfo(BillingClient.SkuType.SUBS, "vip_1_year"));
        list.add(new SkuInfo(BillingClient.SkuType.INAPP, "snap_vip_1"));

        return list;

    }

    private static volatile SubscribeClient instance;

    public static SubscribeClient getInstance() {
        if (instance == null) {
            synchronized (SubscribeClient.class) {
                if (instance == null) {
                    instance = new SubscribeClient();
                }
            }
        }
        return instance;
    }

    public void addBillingCallback2(Billing.BillingCallback callback) {
        Billing.getInstance().addBillingCallback(callback);
    }

    public boolean isReady2() {
        return Billing.getInstance().isReady();
    }

    /**
     * Both calls use the application context, so neither Billing nor AppSet keeps the given
     * context. The AppSet result arrives asynchronously, and nothing is set if the lookup fails,
     * since only a success listener is added.
     */
    public void init(Context context) {
        List<SkuInfo> list = getSkuList();
        Billing billing = Billing.getInstance();
        billing.setDebug(true);
        billing.setHost(UrlUtils.SERVER_HOST);
        AppSet.getClient(context.getApplicationContext()).getAppSetIdInfo().addOnSuccessListener(appSetIdInfo -> {
            bindAppSetId(billing, appSetIdInfo);
        });
        billing.startConnect(context.getApplicationContext(), list);
    }

    /**
     * The AppSet ID is used only when it is non-empty and Billing has no Firebase ID yet, so an ID
     * set earlier through setFirebaseId2 is kept. The log line is written on every call.
     */
    private static void bindAppSetId(Billing billing, AppSetIdInfo info) {
        String id = info.getId();

        if (!TextUtils.isEmpty(id)) {
            if (billing.getCurrentFirebaseId() == null) {
                billing.setFirebaseId(id);
            }
        }

        Log.e("billing", "scope=" + info.getScope() + ", id=" + info.getId());
    }

    public void syncProductInfo2() {
        if (Billing.getInstance()
                .isReady()) {
            Billing.getInstance()
                    .syncProductInfo();
        }
    }

    public void syncPurchaseList2() {
        if (Billing.getInstance()
                .isReady()) {
            Billing.getInstance()
                    .syncPurchaseList();
        }
    }

    /**
     * When Billing is not ready, the call is dropped without any callback.
     */
    public void launchPurchase2(Activity activity, String productId) {
        if (Billing.getInstance()
                .isReady()) {
            Billing.getInstance()
                    .launchPurchase(activity, productId);
        }
    }

    public void removeBillingCallback2(Billing.BillingCallback callback) {
        Billing.getInstance().removeBillingCallback(callback);
    }
    /**
     * Asks Adjust only while Billing has no ad ID. If Adjust returns empty, nothing is stored, so
     * a later call can try again.
     */
    public void syncAdjustAdId() {
        String adid = Billing.getInstance().getCurrentAdjustAdId();
        if (TextUtils.isEmpty(adid)) {
            adid = Adjust.getAdid();
            if (!TextUtils.isEmpty(adid)) {
                Log.d("SubscribeClient", "adjust adid=" + adid);
                Billing.getInstance().setAdjustAdId(adid);
            }
        }
    }

    public void setEventExtraParam2(Bundle bundle) {
        Billing.getInstance().setEventExtraParam(bundle);
    }
    /**
     * The first ID set wins; later calls are ignored once Billing holds one.
     */
    public void setFirebaseId2(String id) {
        if (Billing.getInstance().getCurrentFirebaseId() == null) {
            Billing.getInstance().setFirebaseId(id);
        }
    }

    public void setAdjustSubsEventId(String eventId) {
        Billing.getInstance().setEventAdjustSubsId(eventId);
    }

}
