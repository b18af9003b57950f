/*
 * Wraps a FaceFusionApi built for one host with a single timeout, and holds the callback that
 * receives the calls' outcomes. The Retrofit client is built on the first faceFusionApi() call and
 * reused after that.
 */
package com.cydelor.ai.facefusion

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The face fusion server at [host]; its calls (requestFaceFusion, uploadFaceImage, ...) report to
 * [faceFusionCallback].
 */
class FaceFusionServer(private val host: String, private val timeoutMillis: Long = 60000L) {
    var faceFusionCallback: FaceFusionCallback? = null

    /**
     * timeoutMillis applies to connect, read and write alike. The default of 60000 is 60 seconds.
     */
    private val api: FaceFusionApi by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .build()
        Retrofit.Builder().client(client).baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(FaceFusionApi::class.java)
    }

    fun faceFusionApi(): FaceFusionApi = api
}
