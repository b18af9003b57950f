/*
 * Gives the profile screens three server calls, each turning a repository or API callback into the
 * caller's own callback type. Base info and interest tags are read for a uid, base info always for
 * the signed-in user's. Updates go through a private helper that calls itself and counts down its
 * retries. Failures split by code: codes from 10000 up mean no usable answer and are retried,
 * while lower codes are the server's own and are passed on.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.api.UserInfoRepository;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.UserInfoApi;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.user.UserProfileInfo;
import com.cydelor.login.server.UserInfoCallback;

import java.util.List;
import java.util.Locale;

/** The profile screens' calls for the signed-in user's info and interest tags. */
public final class UserApi {
    /** ApiCallback's codes for a request that got no usable answer. */
    private static final int FIRST_NETWORK_ERROR = 10000;
    /**
     * Extra attempts after the first, so an update is sent at most three times.
     */
    private static final int UPDATE_RETRIES = 2;

    private UserApi() {
    }

    /**
     * A tag fetch calls one of these: success with the list, or onFailure for either kind of
     * failure, with no code or message.
     */
    public interface HobbiesCallback {
        void onHobbiesLoaded(List<Hobbies> hobbies);

        void onFailure();
    }

    /** Fetches the signed-in user's base info again. */
    public static void loginWithActivity(Activity activity, final UserInfoCallback callback) {
        // Reads the uid of the current user, so a user must be signed in. The profile part of the
        // answer is dropped, and the error's message and code are passed in the caller's order.
        UserInfoRepository.fetchBaseInfo(UserManager.getInstance().getCurrentUser().uid, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errMsg, errCode);
            }

            @Override
            public void onSuccess(UserBaseInfo userInfo, UserProfileInfo profileInfo) {
                callback.onSuccess(userInfo);
            }
        });
    }

    /** Sends the user's changed fields; a request that gets no answer is sent again up to twice. */
    public static void updateUserInfoWithRetry(UserBaseInfo userInfo, UserInfoApi.ProfileUpdateCallback callback) {
        update(userInfo, callback, UPDATE_RETRIES);
    }

    /**
     * Each network failure calls this again with one retry fewer: 2, then 1, then 0, and a failure
     * at 0 ends with onFailure. A server error is never retried; its code and message are wrapped
     * in a fresh response and handed over with the current user.
     */
    private static void update(final UserBaseInfo userInfo, final UserInfoApi.ProfileUpdateCallback callback, final int retriesLeft) {
        UserInfoRepository.updateUserInfo(userInfo, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (errCode >= FIRST_NETWORK_ERROR) {
                    if (retriesLeft > 0) {
                        update(userInfo, callback, retriesLeft - 1);
                    } else {
                        callback.onFailure();
                    }
                    return;
                }
                BaseResponseModel<UserInfoResponse> response = new BaseResponseModel<>();
                response.code = errCode;
                response.message = errMsg;
                callback.onServerError(UserManager.getInstance().getCurrentUser(), response);
            }

            @Override
            public void onSuccess(UserBaseInfo info, UserProfileInfo profileInfo) {
                callback.onSuccess(info);
            }
        });
    }

    public static void fetchInterestTags(String uid, String token, final HobbiesCallback callback) {
        // The path with the uid filled in is what gets signed; the uid is also passed twice as the
        // request's own arguments.
        String signedPath = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/interest/tags", uid));
        ApiFactory.createApiService().getHobbies(uid, uid, signedPath)
                .enqueue(new ApiCallback<BaseResponseModel<List<Hobbies>>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<List<Hobbies>> model) {
                        // model.data goes over as it is, so the list may be null if the answer
                        // carried none.
                        callback.onHobbiesLoaded(model.data);
                    }

                    @Override
                    protected void onFail(int errCode, String errMsg) {
                        callback.onFailure();
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<Hobbies>> model) {
                        callback.onFailure();
                    }
                });
    }
}
