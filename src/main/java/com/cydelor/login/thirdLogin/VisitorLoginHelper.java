package com.cydelor.login.thirdLogin;

import com.cydelor.common.utils.PackageUtils;
import com.cydelor.login.LoginManager;

/** Visitor login (type 3): the device stands as the account, then the usual server login follows. */
public class VisitorLoginHelper {

    public void login() {
        LoginManager manager = LoginManager.getInstance();
        if (manager == null || manager.activity == null) {
            return;
        }
        UserInfoFromThirdPart info = new UserInfoFromThirdPart();
        info.type = 3;
        info.userId = PackageUtils.getDeviceId(manager.activity);
        info.username = info.userId;
        manager.onThirdPartSuccess(info);
    }
}
