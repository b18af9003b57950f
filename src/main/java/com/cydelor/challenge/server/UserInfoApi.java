package com.cydelor.challenge.server;

import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.UserBaseInfo;

/** Callbacks of the user info updates. */
public final class UserInfoApi {
    private UserInfoApi() {
    }

    public interface ProfileUpdateCallback {
        void onSuccess(UserBaseInfo info);

        /** The server answered with an error code; info is the user as stored now. */
        void onServerError(UserBaseInfo info, BaseResponseModel<UserInfoResponse> response);

        /** The server could not be reached. */
        void onFailure();
    }
}
