/*
 * Fetches the signed-in user's coin amount and extra task data from the server and copies the
 * results into UserManager fields and ChallengeConfig storage. Coin results fan out through a
 * static listener list: fetchCoinAmount registers its callback, every registered listener hears
 * the outcome, and then that callback is removed. Task data goes straight to its own callback and
 * is also saved, so refreshGoldTasks can reapply it later without a request. Both fetches do
 * nothing when there is no current user.
 */
package com.cydelor.challenge.util;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.ChallengeApi;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.model.GoldAmount;
import com.cydelor.challenge.server.model.GoldTaskInfo;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoldManager {

    /**
     * Receives true when a request finished with a success response, and false for a non-success
     * code or a failed call.
     */
    public interface GoldCallback {
        void onResult(boolean result);
    }

    /**
     * Shared by every fetchCoinAmount call. A callback passed to fetchCoinAmount is removed once its
     * request ends; callbacks added only through addListener hear every later coin result until
     * removeListener drops them.
     */
    private static List<GoldCallback> listeners = new ArrayList<>();

    /**
     * A null callback is ignored. The list does not check for duplicates, so a callback added
     * twice is called twice per result and needs two removeListener calls to be dropped.
     */
    public static void addListener(GoldCallback callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    public static void removeListener(GoldCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Calls every registered listener in list order with the same result, so one coin request's
     * outcome also reaches listeners from other pending fetchCoinAmount calls or from addListener.
     */
    public static void notifyListeners(boolean result) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(result);
        }
    }

    /**
     * Notifies before removing so the request's own callback still receives the result; removing
     * first would leave it out of the loop. List.remove drops only the first matching entry.
     */
    private static void notifyAndRemove(GoldCallback callback, boolean result) {
        notifyListeners(result);
        listeners.remove(callback);
    }

    public static void fetchCoinAmount(GoldCallback callback) {
        // The callback is registered after the user check, so it is not listed when no user is
        // signed in and this call sends no request.
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }
        addListener(callback);
        String url = String.format(Locale.ENGLISH, "/user/%s/coin/num", userInfo.uid);
        String signedUrl = UserManager.signUrl(url);
        ChallengeApi challengeApi = ApiFactory.createApiService();
        challengeApi.getCoinNum(userInfo.uid, userInfo.uid, signedUrl).enqueue(new ApiCallback<BaseResponseModel<GoldAmount>>() {
            @Override
            protected void onSuccess(BaseResponseModel<GoldAmount> response) {
                // pollTime is assigned first and then read back, so memory and the value stored
                // through ChallengeConfig hold the same amount.
                UserManager.getInstance().pollTime = response.data.mAmount;
                ChallengeConfig.setGoldCoinAmount(UserManager.getInstance().getContext(), UserManager.getInstance().pollTime);
                notifyAndRemove(callback, true);
            }

            // A non-success response code and a failed call are handled alike, reporting false to
            // all listeners.
            @Override
            protected void onOtherCode(BaseResponseModel<GoldAmount> response) {
                notifyAndRemove(callback, false);
            }

            @Override
            protected void onFail(int status, String error) {
                notifyAndRemove(callback, false);
            }
        });
    }

    /**
     * Unlike fetchCoinAmount, the callback is called directly and not through the listener list,
     * and it may be null. With no current user the method returns without calling it.
     */
    public static void fetchGoldTasks(GoldCallback callback) {
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }
        String url = String.format(Locale.US, "/user/%s/tasks/additional", UserManager.getInstance().getCurrentUser().uid);
        url = UserManager.signUrl(url);
        String lang = Locale.getDefault().getLanguage();
        ApiFactory.createApiService().getAdditionalTasks(userInfo.uid, lang, userInfo.uid, url).enqueue(new ApiCallback<BaseResponseModel<GoldTaskInfo>>() {
            @Override
            protected void onSuccess(BaseResponseModel<GoldTaskInfo> response) {
                final GoldTaskInfo taskResInfo = response.data;
                // Saved so refreshGoldTasks can later reapply this same response from storage
                // without a request.
                ChallengeConfig.setTaskAdditionalInfo(UserManager.getInstance().getContext(), taskResInfo);
                UserManager.getInstance().likeNum = taskResInfo.mRewardInvite;
                UserManager.getInstance().sessionName = taskResInfo.mRewardInviteDisplay;
                UserManager.getInstance().dislikeNum = taskResInfo.mRewardInvited;
                UserManager.getInstance().matchedNum = taskResInfo.mRewardInvitedActive;
                UserManager.getInstance().sessionId = taskResInfo.mRewardSignTask;
                UserManager.getInstance().rewindNum = taskResInfo.mRewardGiveLike;
                // The expend values are stored as magnitudes, so -5 and 5 both become 5; the
                // reward values above are copied with their sign.
                UserManager.getInstance().cancelNum = Math.abs(taskResInfo.mExpendChangeRandomGender);
                UserManager.getInstance().refreshIntervalSeconds = Math.abs(taskResInfo.mExpendWhoLikeMe);
                UserManager.getInstance().maxCacheSize = Math.abs(taskResInfo.mExpendSuperLike);
                UserManager.getInstance().retryLimit = Math.abs(taskResInfo.mExpendRewind);
                // A zero reward leaves the previous superLikeNum unchanged instead of writing
                // zero.
                if (taskResInfo.mRewardCharmSelfie != 0) {
                    UserManager.getInstance().superLikeNum = Math.abs(taskResInfo.mRewardCharmSelfie);
                }
                MultiCountdown.getInstance().setCounter("gold_task", taskResInfo.mRefresh);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            protected void onFail(int status, String error) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<GoldTaskInfo> response) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Reapplies the task info last saved by fetchGoldTasks, without a network request; when
     * nothing is stored it changes nothing. The assignments mirror those in fetchGoldTasks'
     * onSuccess, so a change to one must be made in the other.
     */
    public static void refreshGoldTasks() {
        GoldTaskInfo taskResInfo = ChallengeConfig.getTaskAdditionalInfo(UserManager.getInstance().getContext());
        if (taskResInfo == null) {
            return;
        }
        UserManager.getInstance().likeNum = taskResInfo.mRewardInvite;
        UserManager.getInstance().sessionName = taskResInfo.mRewardInviteDisplay;
        UserManager.getInstance().dislikeNum = taskResInfo.mRewardInvited;
        UserManager.getInstance().matchedNum = taskResInfo.mRewardInvitedActive;
        UserManager.getInstance().sessionId = taskResInfo.mRewardSignTask;
        UserManager.getInstance().rewindNum = taskResInfo.mRewardGiveLike;
        UserManager.getInstance().cancelNum = Math.abs(taskResInfo.mExpendChangeRandomGender);
        UserManager.getInstance().refreshIntervalSeconds = Math.abs(taskResInfo.mExpendWhoLikeMe);
        UserManager.getInstance().maxCacheSize = Math.abs(taskResInfo.mExpendSuperLike);
        UserManager.getInstance().retryLimit = Math.abs(taskResInfo.mExpendRewind);
        if (taskResInfo.mRewardCharmSelfie != 0) {
            UserManager.getInstance().superLikeNum = Math.abs(taskResInfo.mRewardCharmSelfie);
        }
        MultiCountdown.getInstance().setCounter("gold_task", taskResInfo.mRefresh);
    }


}
