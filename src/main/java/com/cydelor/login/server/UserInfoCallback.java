package com.cydelor.login.server;

import com.cydelor.challenge.user.UserBaseInfo;

/**
 * Answer of a user info request: the user, or the server's message and code.
 */
public interface UserInfoCallback {
    void onSuccess(UserBaseInfo info);

    void onFailure(String msg, int code);
}
