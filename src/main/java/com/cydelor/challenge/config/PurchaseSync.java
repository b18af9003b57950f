/*
 * Reports completed billing-library purchases to the backend and relays each outcome to a
 * PurchaseCallback. Subscriptions go through SubscriptionManager; rewinds, super likes and coin
 * bags go through ApiFactory's service with the current user's uid and a signature from
 * UserManager.signUrl over the "/user/<uid>/buy/..." path. Each call is asynchronous: it returns
 * at once, and the callback fires later from ApiCallback's success, failure or other-code hook.
 * When a success response carries false, a "purchase_sync_fail" event is tracked with the uid and
 * the purchase's original JSON.
 */
package com.cydelor.challenge.config;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.subscription.SubscriptionManager;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PurchaseSync {

    /**
     * Forwards the SubscriptionManager result as it is and passes an empty message, since that
     * callback supplies only a flag and a code.
     */
    public static void syncSubscription(Context context, Purchase purchase, PurchaseCallback callback) {
        new SubscriptionManager(context).submitPurchase(purchase, new SubscriptionManager.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean result, int code) {
                if (callback != null) {
                    callback.onResult(result, code, "");
                }
            }
        });
    }

    /**
     * With no current user it returns before any request, so the callback is not invoked in that
     * case.
     */
    public static void syncRewind(String packageName, Purchase purchase, PurchaseCallback callback) {
        UserBaseInfo userBaseInfo = UserManager.getInstance().getCurrentUser();
        if (userBaseInfo == null) {
            return;
        }

        // The signed string is the request path with the uid filled in; Locale.ENGLISH keeps the
        // formatting independent of the device locale.
        String token = String.format(Locale.ENGLISH, "/user/%s/buy/rewind", userBaseInfo.uid);
        String urlSign = UserManager.signUrl(token);
        // Only the first SKU of the purchase is sent, and the uid is passed both as the path
        // argument and as a separate argument alongside the signature.
        ApiFactory.createApiService().buyRewind(userBaseInfo.uid, packageName,
                purchase.getSkus().get(0), purchase.getPurchaseToken(), userBaseInfo.uid, urlSign)
                .enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
                    // A successful exchange still carries the server's verdict in response.data,
                    // and that value becomes the success flag passed to the callback.
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(response.data, response.code, response.message);
                        }
                        LogUtils.logDebug("GooglePay", "sync order result:" + response.data);
                        // sync fail.
                        if (!response.data) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", userBaseInfo.uid);
                            params.put("json", purchase.getOriginalJson());
                            ChallengeLauncher.trackEventMap("purchase_sync_fail", "result_false", params);
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(false, code, msg);
                        }
                    }

                    // A response code that ApiCallback does not treat as success is reported as a
                    // failure, with the server's code and message.
                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(false, response.code, response.message);
                        }
                    }
                });
    }

    /**
     * Same flow as syncRewind, but it signs and calls the super-like path; again, a missing user
     * means no request and no callback.
     */
    public static void syncSuperLike(String packageName, Purchase purchase, PurchaseCallback callback) {
        UserBaseInfo userBaseInfo = UserManager.getInstance().getCurrentUser();
        if (userBaseInfo == null) {
            return;
        }

        String token = String.format(Locale.ENGLISH, "/user/%s/buy/superLike", userBaseInfo.uid);
        String urlSign = UserManager.signUrl(token);
        ApiFactory.createApiService().buySuperLike(userBaseInfo.uid, packageName,
                purchase.getSkus().get(0), purchase.getPurchaseToken(), userBaseInfo.uid, urlSign)
                .enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(response.data, response.code, response.message);
                        }
                        LogUtils.logDebug("GooglePay", "sync order result:" + response.data);
                        // sync fail.
                        if (!response.data) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", userBaseInfo.uid);
                            params.put("json", purchase.getOriginalJson());
                            ChallengeLauncher.trackEventMap("purchase_sync_fail", "result_false", params);
                        }
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(false, code, msg);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(false, response.code, response.message);
                        }
                    }
                });
    }

    /**
     * Unlike the other two, this sends the purchase as a JSON body built from a map that also
     * includes the order id, then signs the coin-bag path.
     */
    public static void syncCoinBag(String packageName, Purchase purchase, PurchaseCallback callback) {
        UserBaseInfo userBaseInfo = UserManager.getInstance().getCurrentUser();
        if (userBaseInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userBaseInfo.uid);
        params.put("packageName", packageName);
        params.put("productId", purchase.getSkus().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("orderId", purchase.getOrderId());

        // The body is serialized at this point, so the "json" entry later added to the same map on
        // failure goes only into the tracked event and is never sent to the server.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                (new JSONObject(params)).toString());
        String token = String.format(Locale.ENGLISH, "/user/%s/buy/coinbag", userBaseInfo.uid);
        String urlSign = UserManager.signUrl(token);
        ApiFactory.createApiService().buyCoinBag(userBaseInfo.uid, body, userBaseInfo.uid, urlSign)
                .enqueue(new ApiCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(response.data, response.code, response.message);
                        }
                        LogUtils.logDebug("GooglePay", "sync order result:" + response.data);
                        // sync fail.
                        if (!response.data) {
                            params.put("json", purchase.getOriginalJson());
                            ChallengeLauncher.trackEventMap("purchase_sync_fail", "result_false", params);
                        }
                    }

                    // Only delegates to ApiCallback's own onAfter, so this override changes
                    // nothing.
                    @Override
                    protected void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(false, code, msg);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<Boolean> response) {
                        if (callback != null) {
                            callback.onResult(false, response.code, response.message);
                        }
                    }
                });
    }

    /**
     * Purchase order submit result callback.
     */
    public interface PurchaseCallback {
        /**
         * When order submitted.
         *
         * @param code result code of the submission.
         */
        void onResult(boolean success, int code, String msg);
    }
}
