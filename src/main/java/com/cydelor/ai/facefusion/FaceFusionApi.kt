/*
 * Declares the face fusion server's Retrofit calls: upload face images, queue a fusion job, read
 * its result, raise its priority and cancel it. Every call carries the caller's package name and
 * platform number as headers, and every call except the upload sends form fields. Each call
 * returns a raw Retrofit Response, so the caller checks the HTTP status itself before reading the
 * c/d/m body.
 */
package com.cydelor.ai.facefusion

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The face fusion server's calls; each names the calling app and its platform in headers. */
interface FaceFusionApi {
    @Multipart
    @POST("faceFusion/upload")
    suspend fun uploadFaceImage(
        @Header("package") packageName: String, @Header("platform") platform: Int,
        @Part files: List<MultipartBody.Part>
    ): Response<UploadImageResponse>

    /**
     * Retrofit sends the imageUrls list as one form field per element, so two URLs give
     * imageUrls=a&imageUrls=b.
     */
    @FormUrlEncoded
    @POST("faceFusion/request")
    suspend fun requestFaceFusion(
        @Header("package") packageName: String, @Header("platform") platform: Int,
        @Field("projectId") projectId: String, @Field("modelId") modelId: String,
        @Field("templateId") templateId: String, @Field("imageUrls") imageUrls: List<String>,
        @Field("level") level: Int
    ): Response<FaceFusionResponse>

    /**
     * Queries by jobId alone. The answer is a FaceFusionResult whose d holds the job's state.
     */
    @FormUrlEncoded
    @POST("faceFusion/result")
    suspend fun requestFaceFusionResult(
        @Header("package") packageName: String, @Header("platform") platform: Int,
        @Field("jobId") jobId: String
    ): Response<FaceFusionResult>

    @FormUrlEncoded
    @POST("faceFusion/priority")
    suspend fun raisePriority(
        @Header("package") packageName: String, @Header("platform") platform: Int,
        @Field("jobId") jobId: String
    ): Response<FaceFusionResponse>

    /**
     * Cancel sends the job id with the same modelId and projectId fields that requestFaceFusion
     * takes.
     */
    @FormUrlEncoded
    @POST("faceFusion/cancel")
    suspend fun cancelFaceFusion(
        @Header("package") packageName: String, @Header("platform") platform: Int,
        @Field("jobId") jobId: String, @Field("modelId") modelId: String,
        @Field("projectId") projectId: String
    ): Response<CancelResponse>
}
