package com.cydelor.login.server;

import com.cydelor.common.network.TokenSigner;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The login server: sign-in with a provider's account, token expiry check, binding another
 * provider, logout and error reports. Calls about one user carry its uid and a signature of the
 * request path made with the user's token ({@link #sign}). The base URL is the social API's, set by
 * the challenge part's ApiFactory before the first call.
 */
public final class LoginApi {

    public interface Service {
        @Headers("Content-Type:application/json")
        @POST("v1/user/login")
        Call<UserBaseModel<LoginResultModel>> login(@Body Map<String, Object> params, @Header("uuid") String uuid);

        @Headers("Content-Type:application/json")
        @POST("v1/user/login/error")
        Call<UserBaseModel<Boolean>> reportLoginError(@Body Map<String, Object> params);

        @POST("v1/user/{UID}/logout")
        Call<UserBaseModel> logout(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

        @POST("v1/user/{UID}/bind/{thirdId}")
        Call<UserBaseModel<Boolean>> bindAccount(@Path("UID") String UID, @Path("thirdId") String thirdId,
                @Query("type") int type, @Header("uid") String uid, @Header("sign") String sign);

        @GET("v1/user/{UID}/token/expire")
        Call<UserBaseModel<Boolean>> checkTokenExpire(@Path("UID") String UID, @Header("uid") String uid,
                @Header("sign") String sign);
    }

    private static String baseUrl;
    private static Service service;
    private static boolean selfieApp;
    private static boolean snapLiteApp;

    private LoginApi() {
    }

    /** A new base URL takes effect from the next call of {@link #getService()}. */
    public static synchronized void setBaseUrl(String url) {
        if (url != null && !url.equals(baseUrl)) {
            baseUrl = url.endsWith("/") ? url : url + "/";
            service = null;
        }
    }

    /** Throws IllegalStateException before a base URL is set. */
    public static synchronized Service getService() {
        if (service == null) {
            if (baseUrl == null) {
                throw new IllegalStateException("login server base URL not set");
            }
            service = TokenSigner.getRetrofit(baseUrl).create(Service.class);
        }
        return service;
    }

    public static Service getInstance() {
        return getService();
    }

    /** The signature of a request path, e.g. "/v1/user/42/logout", with the user's token. */
    public static String sign(String path, String token) {
        return TokenSigner.sign(path, token);
    }

    public static void setSelfieApp(boolean selfie) {
        selfieApp = selfie;
    }

    public static void setSnapLiteApp(boolean snapLite) {
        snapLiteApp = snapLite;
    }

    public static boolean isSelfieApp() {
        return selfieApp;
    }

    public static boolean isSnapLiteApp() {
        return snapLiteApp;
    }
}
