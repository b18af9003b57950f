package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.login.LoginManager;

/** Second provider's sign-in (request code 64207); no provider account can be reached here, so a login reports error 2. */
public class ThirdPartyLoginAgentTwo {
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        LoginManager manager = LoginManager.getInstance();
        if (manager != null) {
            manager.notifyError(2, "sign-in provider not available");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED && LoginManager.getInstance() != null) {
            LoginManager.getInstance().cancelLogin();
        }
    }

    public static void logout(Activity context) {
    }
}
