/*
 * Declares the Retrofit endpoints used by TemplateRequestManager: three GET calls for template
 * lists and resource downloads, each marked with a urlName header, and two POST calls for
 * super-resolution jobs that carry signing headers and a request body object.
 */
package com.cydelor.justshot.template.request

import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobRequestBody
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceRequestBody
import com.calnonex.res.component.request.BaseResponseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TemplateService {
    /**
     * 获取模板列表
     */
    @Headers("urlName:fx")
    @GET("common/{appName}/resource")
    fun fetchResourceList(@Path("appName") appName: String, @QueryMap param: Map<String, String>): Call<ResponseBody>

    /**
     * 获取模板列表
     */
    @Headers("urlName:fx")
    @GET("common/{appName}/resourceNew")
    fun fetchResourceNewList(@Path("appName") appName: String, @QueryMap param: Map<String, String>): Call<ResponseBody>

    /**
     * 下载资源
     */
    @Headers("urlName:fx")
    @GET("common/{appName}/download/resource")
    fun fetchResource(@Path("appName") appName: String, @Query("cp") cp: String, @Query("platform") platform: String, @Query("resName") resName: String, @Query("resTypeId") resTypeId: Int): Call<BaseResponseModel<String>>

    /**
     * Platform, cp, version, sign and timeStamp travel as HTTP headers here, unlike the GET calls,
     * which send similar values as query parameters.
     */
    @POST("algo/v1/pic/createSuperResolutionTask")
    fun createSuperResolutionTask(@Header("sign") sign: String, @Header("timeStamp") time: String, @Header("platform") platform: String,
                                  @Header("cp") cp: String, @Header("version") version: String, @Body jobRequestBody: EnhanceJobRequestBody): Call<ResponseBody>


    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, whereas the relative path of createSuperResolutionTask is appended to it.
     */
    @POST("/algo/v1/pic/querySuperResolutionTask")
    fun querySuperResolutionTask(@Header("sign") sign: String, @Header("timeStamp") time: String, @Header("platform") platform: String, @Header("cp") cp: String, @Header("version") version: String, @Body selectEnhanceRequestBody: SelectEnhanceRequestBody): Call<ResponseBody>
}
