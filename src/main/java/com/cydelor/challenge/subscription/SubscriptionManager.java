/*
 * Talks to the server's subscription endpoints and writes the results into shared app state. Each
 * request signs its path with UserManager.signUrl and enqueues an asynchronous call through
 * ApiFactory. The first three requests report to an optional callback, where success, failure and
 * other response codes each produce a result. submitPurchase and fetchStatus both pass the
 * returned identity through applyUserIdentity, which updates the current user, the countdown
 * singletons and ChallengeConfig. fetchDiscount stores the sales info that fetchGoods later reads
 * to choose which goods type to request, so the order of these calls changes which goods are
 * fetched.
 */
package com.cydelor.challenge.subscription;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.CountdownManager;
import com.cydelor.challenge.util.MultiCountdown;
import com.cydelor.challenge.server.model.UserIdentityResult;
import com.cydelor.challenge.server.model.VIPSalesBean;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.SubGoodsResponse;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SubscriptionManager {

    private Context context;

    public SubscriptionManager(Context context) {
        this.context = context;
    }

    public void submitPurchase(Purchase purchase, final PurchaseCallback callback) {
        // With no signed-in user the method returns without reporting anything to the callback.
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getCurrentUser().uid);
        map.put("packageName", context.getPackageName());
        // Only the first product of the purchase is reported.
        map.put("subscriptionId", purchase.getProducts().get(0));
        map.put("token", purchase.getPurchaseToken());
        map.put("orderId", purchase.getOrderId());
        map.put("type", "1");
        map.put("originJson", purchase.getOriginalJson());

        // The sync state is cleared before the request and set back to true only in onSuccess, so
        // a failed report leaves it false.
        ChallengeConfig.setSubsSyncState(context, false);
        String address = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/subscription/callback", UserManager.getInstance().getCurrentUser().uid));
        ApiFactory.createApiService().reportSubscription(UserManager.getInstance().getCurrentUser().uid, map, UserManager.getInstance().getCurrentUser().uid, address).enqueue(new ApiCallback<BaseResponseModel<UserIdentityResult>>() {

            @Override
            protected void onSuccess(BaseResponseModel<UserIdentityResult> model) {
                ChallengeConfig.setSubsSyncState(context, true);
                applyUserIdentity(model.data);
                if (callback != null) {
                    callback.onPurchaseResult(true, 0);
                }
            }

            @Override
            protected void onFail(int errorCode, String message) {
                if (callback != null) {
                    callback.onPurchaseResult(false, errorCode);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<UserIdentityResult> model) {
                if (callback != null) {
                    // A response with another code reports -1, while onFail passes its own error
                    // code on.
                    callback.onPurchaseResult(false, -1);
                }
            }
        });
    }

    /**
     * Expects data and the current user to be non-null, since both are dereferenced without
     * checks.
     */
    private void applyUserIdentity(UserIdentityResult data) {
        // A lapse is a stored status other than 0 followed by a new type of 0. For example, stored
        // 1 and new 0 sets the flag, while stored 0 and new 0 does not.
        if (ChallengeConfig.getUserIdentityStatus(context) != 0 && data.type == 0) {
            // subscription has lapsed: the sales offer should be requested again
            ChallengeConfig.setShouldRequestVipSales(context, true);
        }
        UserManager.getInstance().getCurrentUser().subType = data.type;
        // remainingTime goes into lastRefreshTime, and remainingSecond feeds both
        // lastFriendSyncTime and the CountdownManager below.
        UserManager.getInstance().lastRefreshTime = data.remainingTime;
        UserManager.getInstance().lastFriendSyncTime = data.remainingSecond;
        CountdownManager.getInstance().setRemaining(data.remainingSecond);
        CountdownManager.getInstance().setState(data.type);

        // Written last so that the next call compares against this type.
        ChallengeConfig.setUserIdentityStatus(context, data.type);
    }

    /**
     * Uses the given uid rather than reading the current user, but applyUserIdentity still updates
     * the current user on success.
     */
    public void fetchStatus(String uid, final StatusCallback callback) {
        String address = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/subscription/status", uid));
        ApiFactory.createApiService().getSubscriptionStatus(uid, uid, address).enqueue(new ApiCallback<BaseResponseModel<UserIdentityResult>>() {
            @Override
            protected void onSuccess(BaseResponseModel<UserIdentityResult> model) {
                applyUserIdentity(model.data);
                if (callback != null) {
                    callback.onStatusResult(true, 0, model.data);
                }
            }

            @Override
            protected void onFail(int errorCode, String message) {
                if (callback != null) {
                    callback.onStatusResult(false, errorCode, null);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<UserIdentityResult> model) {
                if (callback != null) {
                    callback.onStatusResult(false, -1, null);
                }
            }
        });
    }

    public void fetchDiscount(String uid, final DiscountCallback callback) {
        String address = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/subscription/discount", uid));
        ApiFactory.createApiService().getSubscriptionDiscount(uid, uid, address).enqueue(new ApiCallback<BaseResponseModel<VIPSalesBean>>() {
            @Override
            protected void onSuccess(BaseResponseModel<VIPSalesBean> model) {
                // Success clears the re-request flag, and both failure paths set it again so a
                // later check asks for the offer once more.
                ChallengeConfig.setShouldRequestVipSales(context, false);

                VIPSalesBean data = model.data;
                // Stamped with local wall-clock milliseconds at the moment the response arrives.
                data.mUpdateTime = System.currentTimeMillis();

                // During a sale the ready flag is raised, a non-empty subscription list replaces
                // the stored goods, and the "vip_sales" counter starts from mFreeCountdown.
                if (data.isInSales()) {
                    UserManager.getInstance().isReady = true;
                    if (!CollectionUtils.isEmpty(data.mSubscriptionList)) {
                        ChallengeConfig.setSubGoodsList(context, data.mSubscriptionList);
                    }
                    MultiCountdown.getInstance().setCounter("vip_sales", data.mFreeCountdown);
                } else {
                    UserManager.getInstance().isReady = false;
                }
                // Stored whether or not a sale is running, so fetchGoods reads the latest state in
                // both cases.
                ChallengeConfig.setVipSalesInfo(context, data);
                if (callback != null) {
                    // On success the callback's errCode carries the response's own code instead of
                    // 0.
                    callback.onDiscountResult(true, model.code, data);
                }
            }

            @Override
            protected void onFail(int errorCode, String message) {
                ChallengeConfig.setShouldRequestVipSales(context, true);
                if (callback != null) {
                    callback.onDiscountResult(false, errorCode, null);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<VIPSalesBean> model) {
                ChallengeConfig.setShouldRequestVipSales(context, true);
                if (callback != null) {
                    callback.onDiscountResult(false, model.code, null);
                }
            }
        });
    }

    public void fetchGoods(String uid) {
        // An empty uid skips the request entirely.
        if (StringUtils.isEmpty(uid)) {
            return;
        }

        String address = UserManager.signUrl("/user/subscription/goods");

        VIPSalesBean salesInfo = ChallengeConfig.getVipSalesInfo(context);
        // The goods type defaults to "1" and switches to the stored sale's mSubscriptionType only
        // while that stored sale is active.
        String type = "1";
        if (salesInfo != null && salesInfo.isInSales()) {
            type = String.valueOf(salesInfo.mSubscriptionType);
        }
        ApiFactory.createApiService().getSubscriptionGoods(context.getPackageName(), uid, type, 1, uid, address).enqueue(new ApiCallback<BaseResponseModel<List<SubGoodsResponse>>>() {
            @Override
            protected void onSuccess(BaseResponseModel<List<SubGoodsResponse>> model) {
                // An empty response keeps the previously stored goods list.
                if (CollectionUtils.isEmpty(model.data)) {
                    return;
                }
                ChallengeConfig.setSubGoodsList(context, model.data);
            }

            // Failures leave the stored goods list unchanged and tell no one.
            @Override
            protected void onFail(int errorCode, String message) {

            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<SubGoodsResponse>> model) {

            }
        });

    }

    /**
     * The boolean is true only from onSuccess, and errCode is then 0. Otherwise errCode is the
     * onFail code, or -1 for other response codes.
     */
    public interface PurchaseCallback {
        void onPurchaseResult(boolean isSubscription, int errCode);
    }

    /**
     * data is the applied identity on success and null in both failure cases.
     */
    public interface StatusCallback {
        void onStatusResult(boolean isSubscription, int errCode, UserIdentityResult data);
    }

    /**
     * errCode is the response code on success and for other codes, or the failure code from
     * onFail; data is null unless the request succeeded.
     */
    public interface DiscountCallback {
        void onDiscountResult(boolean isResult, int errCode, VIPSalesBean data);
    }
}
