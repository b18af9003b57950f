/*
 * Builds a Retrofit client for the face-driven server and hands it out as one instance per host.
 * getInstance reads the host from ComponentConstants on every call and builds a new client when
 * the host has changed, so callers should go through getInstance each time. The Service calls
 * return BaseResponse wrappers whose fields are read from the short JSON keys c, m and d.
 */
package com.cydelor.ai.facedriven

import com.calnonex.component.base.ComponentConstants
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.util.concurrent.TimeUnit

/** The face-driven server on the host the app sets (ComponentConstants.tencentFaceDriverHost). */
class FaceDrivenServerAPI private constructor(host: String) {

    interface Service {
        /**
         * The images go as multipart parts, the async flag goes as a request header, and the
         * answer's data is a list of strings.
         */
        @Multipart
        @POST("faceDriven/upload")
        suspend fun uploadImages(@Header("async") async: Boolean, @Part files: List<MultipartBody.Part>): BaseResponse<List<String>>

        @POST("faceDriven/request")
        suspend fun requestBlend(@Body param: BlendParam): BaseResponse<BlendJob>

        @POST("faceDriven/result")
        suspend fun fetchResult(@Body job: BlendJob): BaseResponse<BlendResult>

        @POST("faceDriven/priority")
        suspend fun raisePriority(@Body job: BlendJob): BaseResponse<BlendJob>

        @POST("faceDriven/cancel")
        suspend fun cancelFaceDriven(@Body job: BlendJob): BaseResponse<Boolean>
    }

    /**
     * Gson turns each reply into a BaseResponse. Every call gets 60 seconds each to connect, read
     * and write.
     */
    val service: Service = Retrofit.Builder()
        .client(
            OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build()
        )
        .baseUrl(host)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(Service::class.java)

    companion object {
        private var instance: FaceDrivenServerAPI? = null
        private var instanceHost: String? = null

        /** One instance per host; a new host set in ComponentConstants gives a new one. */
        @Synchronized
        fun getInstance(): FaceDrivenServerAPI {
            val host = ComponentConstants.tencentFaceDriverHost
            // A changed host drops the old instance, and the same host reuses it. The method is
            // synchronized so that two threads cannot each build one.
            if (instance == null || instanceHost != host) {
                instance = FaceDrivenServerAPI(host)
                instanceHost = host
            }
            // The non-null assertion holds because the branch above sets instance whenever it was
            // null.
            return instance!!
        }
    }
}
