/*
 * Declares a Retrofit interface for user, settings, recommendation and square activity endpoints,
 * and hands out an implementation from ApiFactory. Each method returns an unexecuted Call wrapping
 * BaseResponseModel, and the caller enqueues or executes it. Most methods send the user id twice,
 * as the UID path segment and as the "uid" header, together with a "sign" header the caller
 * computes. Nothing is cached, so each getApi() call builds a new proxy.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.server.model.StrangerUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.user.UserMatchModel;
import com.cydelor.challenge.vote.DatingStatusResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The challenge server's calls under the names the playland, gift and setting screens use. The
 * server is the one ApiFactory points at (ApiFactory.setBaseUrl), so each call builds its client
 * against the base URL in force.
 */
public final class ChallengeServer {

    public interface Api {
        /**
         * DELETE carries no body here, so the params map is encoded into the URL query string
         * instead.
         */
        @DELETE("v1/user/{UID}")
        Call<BaseResponseModel<Boolean>> deleteUser(@Path("UID") String UID, @QueryMap Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

        @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}/settings")
        Call<BaseResponseModel<Boolean>> updateUserSettings(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

        @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}")
        Call<BaseResponseModel<UserInfoResponse>> updateUserInfo(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

        @Headers("Content-Type:application/json")
        @POST("v1/user/{UID}/feedback")
        Call<BaseResponseModel<Boolean>> sendFeedback(@Path("UID") String UID, @Body Map<String, Object> params, @Header("uid") String uid, @Header("sign") String sign);

        /**
         * The online state comes back as a plain String inside the wrapper.
         */
        @GET("v1/user/{UID}/online")
        Call<BaseResponseModel<String>> getOnlineState(@Path("UID") String UID, @Header("uid") String uid, @Header("sign") String sign);

        /**
         * reqUid is sent as a query parameter beside the UID path segment. The answer is a list of
         * users, each holding the gifts they sent.
         */
        @GET("v1/user/{UID}/source/gifts")
        Call<BaseResponseModel<List<StrangerUser>>> getSourceGifts(@Path("UID") String UID, @Query("reqUid") String reqUid, @Header("uid") String uid, @Header("sign") String sign);

        /**
         * The int query parameters are primitives, so every filter (age range, gender, distance)
         * is sent on every request. page and pageSize drive paging, longitude and latitude go as
         * strings, and the "api-version" header is added only here.
         */
        @GET("v1/sns/{UID}/recommend")
        Call<BaseResponseModel<List<UserMatchModel>>> getRecommend(@Path("UID") String UID,
                                                                   @Query("page") int pageNum,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("longitude") String longitude,
                                                                   @Query("latitude") String latitude,
                                                                   @Query("startAge") int startAge,
                                                                   @Query("endAge") int endAge,
                                                                   @Query("gender") int gender,
                                                                   @Query("countryCode") String countryCode,
                                                                   @Query("language") String language,
                                                                   @Query("distance") int distance,
                                                                   @Header("uid") String headerUid,
                                                                   @Header("sign") String sign,
                                                                   @Header("api-version") String apiVersion);

        /** Joins (flag 1) or leaves (flag 0) the random dating match of activity 101. */
        @GET("v1/square/{UID}/activity/{activityID}")
        Call<BaseResponseModel<String>> requestDatingMatch(@Path("UID") String UID, @Path("activityID") String activityId, @Query("likeGender") int likeGender, @Query("gender") int gender, @Query("vip") int vip, @Query("flag") int flag, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

        /** Joins (flag 1) or leaves (flag 0) the random voice call match of activity 102. */
        @GET("v1/square/{UID}/activity/{activityID}")
        Call<BaseResponseModel<String>> setRingMatchState(@Path("UID") String UID, @Path("activityID") String activityId, @Query("likeGender") int likeGender, @Query("gender") int gender, @Query("vip") int vip, @Query("flag") int flag, @Query("lang") String lang, @Header("uid") String uid, @Header("sign") String sign);

        /**
         * This method and getRingMatchStatus share the same path and parameters and differ only in
         * name. The gameFlag value the caller passes is the only thing that sets their requests
         * apart.
         */
        @GET("v1/square/{UID}/activity/info")
        Call<BaseResponseModel<DatingStatusResponse>> getDatingStatus(@Path("UID") String UID, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

        @GET("v1/square/{UID}/activity/info")
        Call<BaseResponseModel<DatingStatusResponse>> getRingMatchStatus(@Path("UID") String UID, @Query("gameFlag") String gameFlag, @Header("uid") String uid, @Header("sign") String sign);

        /** Players online per game. */
        @GET("v1/square/game/online/num")
        Call<BaseResponseModel<Map<String, Integer>>> getGameOnlineNum(@Query("uid") String UID, @Header("uid") String uid, @Header("sign") String sign);
    }

    /**
     * The private constructor blocks instances, so access goes only through the static methods.
     */
    private ChallengeServer() {
    }

    /**
     * Each call asks ApiFactory.createRetrofit() again and creates a new proxy from it, so callers
     * that keep the result keep that particular client.
     */
    public static Api getApi() {
        return ApiFactory.createRetrofit().create(Api.class);
    }

    /**
     * This is an alias of getApi(); despite its name it returns a new proxy each time, not a
     * shared one.
     */
    public static Api getInstance() {
        return getApi();
    }
}
