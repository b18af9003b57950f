package com.cydelor.login.server;

import com.cydelor.challenge.user.UserBaseInfo;

/** The answer to a fetch of the signed-in user's info. */
public interface UserInfoCallback {
    void onSuccess(UserBaseInfo info);

    void onFailure(String msg, int code);
}
