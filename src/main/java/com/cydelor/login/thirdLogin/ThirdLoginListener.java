package com.cydelor.login.thirdLogin;

import com.cydelor.login.server.LoginResultModel;

/**
 * Told how a login goes: the provider's user info first, then the server's account (or an error
 * code with a message), or that the user cancelled.
 */
public interface ThirdLoginListener {
    void onUserInfo(UserInfoFromThirdPart userInfo);

    void onLoginSuccess(LoginResultModel user, boolean isNewUser);

    void onError(int errorCode, String message);

    void cancel();
}
