/*
 * Login listener for the token refresh in SelfieNameFragment: a successful login result goes to
 * UserManager.onLogin, while user info, cancellation and errors are ignored.
 */
package com.cydelor.challenge.dnatesting

import com.cydelor.challenge.config.UserManager
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart

internal class ThirdLoginCallback : ThirdLoginListener {
    override fun onUserInfo(userinfo: UserInfoFromThirdPart?) {}
    override fun onLoginSuccess(loginResultModel: LoginResultModel?, isLogin: Boolean) {
        UserManager.getInstance().onLogin(loginResultModel)
    }

    override fun cancel() {}
    override fun onError(type: Int, errorMsg: String?) {}
}
