package com.cydelor.login.server;

/** The login server's app flags under the names ChallengeSdk uses; they are LoginApi's. */
public final class LoginServerApi {
    private LoginServerApi() {
    }

    public static void setSelfieApp(boolean selfieApp) {
        LoginApi.setSelfieApp(selfieApp);
    }

    public static void setSnapLiteApp(boolean snapLiteApp) {
        LoginApi.setSnapLiteApp(snapLiteApp);
    }
}
