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

/**
 * The signed-in user's own requests: fetch the user, update it, fetch the interest tags.
 */
public class UserApi {
    /**
     * Local code of a request that got no answer (see ApiCallback).
     */
    private static final int CODE_NO_ANSWER = 10000;

    public interface HobbiesCallback {
        void onSuccess4(List<Hobbies> hobbies);

        void onFailure();
    }

    /**
     * Fetches the signed-in user from the server; the stored user is replaced on success.
     */
    public static void loginWithActivity(Activity activity, final UserInfoCallback callback) {
        UserBaseInfo user = UserManager.getInstance().getCurrentUser();
        UserInfoRepository.fetchBaseInfo(user == null ? "" : user.uid, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errMsg, errCode);
            }

            @Override
            public void onSuccess2(UserBaseInfo userInfo, UserProfileInfo profileInfo) {
                if (userInfo == null) {
                    callback.onFailure("response is empty", 10001);
                } else {
                    callback.onSuccess(userInfo);
                }
            }
        });
    }

    /**
     * Sends the changed fields of user; a request that gets no answer is sent once more.
     */
    public static void updateUserInfoWithRetry(UserBaseInfo user, UserInfoApi.ProfileUpdateCallback callback) {
        update(user, callback, 1);
    }

    private static void update(final UserBaseInfo user, final UserInfoApi.ProfileUpdateCallback callback,
                               final int retries) {
        final UserBaseInfo before = UserManager.getInstance().getCurrentUser();
        UserInfoRepository.updateUserInfo(user, new UserInfoRepository.UserInfoCallback() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                if (errCode == CODE_NO_ANSWER && retries > 0) {
                    update(user, callback, retries - 1);
                } else if (errCode == CODE_NO_ANSWER) {
                    callback.onFailure();
                } else {
                    BaseResponseModel<UserInfoResponse> response = new BaseResponseModel<>();
                    response.code = errCode;
                    response.message = errMsg;
                    callback.onServerError(before, response);
                }
            }

            @Override
            public void onSuccess2(UserBaseInfo userInfo, UserProfileInfo profileInfo) {
                callback.onSuccess(userInfo);
            }
        });
    }

    public static void fetchInterestTags(String uid, String token, final HobbiesCallback callback) {
        String sign = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/interest/tags", uid));
        ApiFactory.createApiService().getHobbies(uid, uid, sign)
                .enqueue(new ApiCallback<BaseResponseModel<List<Hobbies>>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<List<Hobbies>> response) {
                        callback.onSuccess4(response.data);
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<List<Hobbies>> response) {
                        callback.onFailure();
                    }

                    @Override
                    protected void onFail(int errorCode, String errorMsg) {
                        callback.onFailure();
                    }
                });
    }
}
