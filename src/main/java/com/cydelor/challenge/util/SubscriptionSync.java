/*
 * Starts server refreshes of the current user's subscription and of VIP sale info through
 * SubscriptionManager. syncSubscription requests status for a user with a uid when the network is
 * up. refreshVipStatus either fetches discount data, or uses the cached sale: when that sale is
 * still running it marks UserManager ready and starts the vip_sales counter in MultiCountdown.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.subscription.SubscriptionManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.NetworkUtils;

public class SubscriptionSync {

    /**
     * Time of the last call that passed the context and network check, in milliseconds; shared by
     * all callers.
     */
    private static long lastSyncTime;

    public static void syncSubscription(Context context) {
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        long curr = System.currentTimeMillis();
        // A call within 30 ms of the previous one skips the fetch but still moves lastSyncTime
        // forward.
        if (curr - lastSyncTime > 30) {
            UserBaseInfo user = UserManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                SubscriptionManager manager = new SubscriptionManager(context);
                manager.fetchStatus(user.uid, null);
            }
        }
        lastSyncTime = curr;
    }

    public static void refreshVipStatus(Context context, String serviceLevel,
                                        SubscriptionManager.DiscountCallback callback) {
        if (context == null) {
            return;
        }
        // Fetches when the config asks for it or nothing is cached, but only while online; offline
        // with no cache falls through and sets isReady to false.
        if ((ChallengeConfig.shouldRequestVipSales(context) || ChallengeConfig.getVipSalesInfo(context) == null)
                && NetworkUtils.isNetworkAvailable(context)) {
            SubscriptionManager manager = new SubscriptionManager(context);
            manager.fetchDiscount(serviceLevel, callback);
        } else {
            VIPSalesBean saleBean = ChallengeConfig.getVipSalesInfo(context);
            if (saleBean != null && saleBean.isInSales()) {
                UserManager.getInstance().isReady = true;
                MultiCountdown.getInstance().setCounter("vip_sales", saleBean.getRemainTime());
            } else {
                UserManager.getInstance().isReady = false;
            }
        }
    }
}
