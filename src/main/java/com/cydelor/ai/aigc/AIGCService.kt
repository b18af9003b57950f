package com.cydelor.ai.aigc

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The AIGC server's API. Every call carries the caller's identity and a signature over
 * "northwind" + timestamp + package name in headers.
 */
interface AIGCService {
    @POST("aigc/cancel")
    suspend fun cancelAIGC(
        @Header("uid") userId: String, @Header("timestamp") timestamp: String,
        @Header("package") packageName: String, @Header("version") version: String,
        @Header("platform") platform: String, @Header("sign") sign: String,
        @Header("async") async: Boolean, @Body body: RequestBody
    ): Response<CancelResponse>

    @POST("aigc/request")
    suspend fun requestAIGC(
        @Header("uid") userId: String, @Header("timestamp") timestamp: String,
        @Header("package") packageName: String, @Header("version") version: String,
        @Header("platform") platform: String, @Header("sign") sign: String,
        @Header("async") async: Boolean, @Body body: RequestBody
    ): Response<AIGCResponse>

    @POST("aigc/result")
    suspend fun requestAIGCResult(
        @Header("uid") userId: String, @Header("timestamp") timestamp: String,
        @Header("package") packageName: String, @Header("version") version: String,
        @Header("platform") platform: String, @Header("sign") sign: String,
        @Header("async") async: Boolean, @Body body: RequestBody
    ): Response<AIGCResult>

    @Multipart
    @POST("aigc/upload")
    suspend fun uploadFaceImage(
        @Header("package") packageName: String, @Header("version") version: String,
        @Header("platform") platform: String, @Header("sign") sign: String,
        @Header("timestamp") timestamp: String, @Header("uid") userId: String,
        @Header("async") async: Boolean, @Part files: List<MultipartBody.Part>
    ): Response<UploadImageResponse>
}
