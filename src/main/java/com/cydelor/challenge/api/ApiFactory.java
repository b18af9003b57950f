/*
 * Builds Retrofit-backed ChallengeApi services against one static base URL, and copies that URL
 * into LoginApi whenever it is set or derived. On first use with no URL set, createRetrofit
 * derives a default host (the beta host in debug mode) plus a path chosen by the app package,
 * stores it and passes it to TokenSigner. get, getApiService and createApiService each build a
 * fresh service per call.
 */
package com.cydelor.challenge.api;

import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.common.network.TokenSigner;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

public class ApiFactory {
    private static String baseUrl= "";
    public static void setBaseUrl(String url){
        baseUrl = url;
        com.cydelor.login.server.LoginApi.setBaseUrl(baseUrl);
    }
    public static ChallengeApi createApiService() {
        return createRetrofit().create(ChallengeApi.class);
    }

    public static ChallengeApi get() {
        return createApiService();
    }

    public static ChallengeApi getApiService() {
        return createApiService();
    }

    /** The client for the base URL in force, the default one when none was set. */
    public static Retrofit createRetrofit() {
        if (StringUtils.isEmpty(baseUrl)) {
            String url = "https://cpi.app.example";
            if (AssertUtils.isDebugMode()){
                url="https://cpi-beta.app.example";
            }
            if (PackageInfo.isSelfieApp()) {
                url = url+"/selfie/";
            } else if (PackageInfo.isSnapLiteApp()) {
                url = url+"/snap/";
            } else {
                url = url+"/social/";
            }
            baseUrl = url;
            com.cydelor.login.server.LoginApi.setBaseUrl(url);

        }

        return TokenSigner.getRetrofit(baseUrl);
    }
}
