/*
 * Retrofit interface: each method returns a Call that the caller executes or enqueues.
 * downloadFile takes a full URL and is marked @Streaming, so the body can be read as it arrives
 * instead of being buffered whole. The other four calls carry the urlName:fx header and a relative
 * path. The template list and level calls are parsed into InfoResponse, while the style list and
 * group calls return the raw body.
 */
package com.cydelor.justshot.template.http.interfaces;

import com.cydelor.justshot.template.bean.ResourceLevelParam;
import com.cydelor.justshot.template.http.model.InfoResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Endpoints of the template server: lists, charge levels, style lists and package downloads. */
public interface TemplateService {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * The pkgName query is filled from the parameter named pageName.
     */
    @Headers("urlName:fx")
    @GET("template/list")
    Call<InfoResponse> getTemplateInfo(@Query("apiLevel") int apiLevel, @Query("pkgName") String pageName,
                                       @Query("strategy") int strategy, @Query("pageSize") int pageSize,
                                       @Query("page") int page, @Query("themesType") int themesType,
                                       @Query("customType") int customType);

    @Headers("urlName:fx")
    @POST("template/{tid}/level")
    Call<InfoResponse> getResourceLevel(@Path("tid") String tid, @Body ResourceLevelParam param);

    @Headers("urlName:fx")
    @GET("algo/v1/style/list")
    Call<ResponseBody> getAlgoList(@QueryMap Map<String, String> params);

    /**
     * appName and groupId fill the path, and options adds any further query parameters.
     */
    @Headers("urlName:fx")
    @GET("common/{appName}/group/{groupId}")
    Call<ResponseBody> getDataByGroupId(@Path("appName") String appName, @Path("groupId") String groupId,
                                        @QueryMap Map<String, String> options);
}
