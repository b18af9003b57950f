/*
 * Triggers subscription work through SubscriptionManager. checkSubscriptionStatus requests the
 * signed-in user's status, and refreshVipSalesState either fetches a product's discount or applies
 * cached VIP sale info to UserManager.isReady and a countdown.
 */
package com.cydelor.challenge.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.subscription.SubscriptionManager;
import com.cydelor.common.utils.NetworkStateUtils;
import com.cydelor.challenge.user.UserBaseInfo;

public class SubscriptionUtils {
    private static long lastCheckTime;

    public static void checkSubscriptionStatus(Context context) {
        // Returning here leaves lastCheckTime untouched, so an offline call does not hold back the
        // next online one.
        if (context == null || !NetworkStateUtils.isNetworkAvailable(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > 30) {
            UserBaseInfo user = UserManager.getInstance().getCurrentUser();
            String uid = user == null ? "" : user.uid;
            if (!TextUtils.isEmpty(uid)) {
                new SubscriptionManager(context).fetchStatus(uid, null);
            }
        }
        // Set after every call that passed the network check, fetch or not, so a fetch needs over
        // 30 ms since the previous such call.
        lastCheckTime = now;
    }

    /**
     * start the count down holder when vip sales started
     */
    public static void refreshVipSalesState(Context context, String productId, SubscriptionManager.DiscountCallback callback) {
        if (context == null) {
            return;
        }
        // Fetches only with network; e.g. offline with a cached bean, the cached branch runs even
        // when a request is due.
        if ((ChallengeConfig.shouldRequestVipSales(context) || ChallengeConfig.getVipSalesInfo(context) == null) && NetworkStateUtils.isNetworkAvailable(context)) {
            new SubscriptionManager(context).fetchDiscount(productId, callback);
        } else {
            VIPSalesBean vipSalesBean = ChallengeConfig.getVipSalesInfo(context);
            if (vipSalesBean != null && vipSalesBean.isInSales()) {
                // isReady follows the cached sale state; the fetch branch leaves it
                // unchanged.
                UserManager.getInstance().isReady = true;
                String key = "vip_sales";
                // Seeds the shared countdown under this key with the sale's remaining time.
                MultiCountdown.getInstance().setCounter(key, vipSalesBean.getRemainTime());
            } else {
                UserManager.getInstance().isReady = false;
            }
        }
    }
}
