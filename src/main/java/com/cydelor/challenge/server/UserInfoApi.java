package com.cydelor.challenge.server;

import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.UserBaseInfo;

public class UserInfoApi {

    /**
     * Answers of a profile update. A server error also reaches onFailure(info, response); no
     * answer at all reaches onFailure() and then onFinish().
     */
    public abstract static class ProfileUpdateCallback {
        public abstract void onSuccess(UserBaseInfo info);

        /**
         * info is the user as stored before the update.
         */
        public void onServerError(UserBaseInfo info, BaseResponseModel<UserInfoResponse> response) {
            onFailure(info, response);
        }

        public void onFailure(UserBaseInfo info, BaseResponseModel<UserInfoResponse> response) {
        }

        public void onFailure() {
            onFinish();
        }

        public void onFinish() {
        }
    }
}
