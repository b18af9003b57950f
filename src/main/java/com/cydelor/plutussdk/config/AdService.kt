/*
 * Declares the Retrofit endpoints for ad model, scene and country-code config, on both an API host
 * and a static JSON file host, all returning AdResponse. await bridges a Retrofit Call into a
 * coroutine. createAdConfigService builds the client and registers the converter that makes those
 * AdResponse return types work. Each built service is bound to the single base URL it was given.
 */
package com.cydelor.plutussdk.config

import com.cydelor.common.utils.DebugUtils
import com.cydelor.common.utils.LogUtil
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query


/**
 * Every method returns Call<AdResponse>, which converts only because createAdConfigService
 * registers AdResponseConverterFactory. Because each path starts with /, it replaces any path in
 * the base URL and keeps only its scheme and host.
 */
interface AdService {
    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfig")
    fun getAdModelConfig(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
    ): Call<AdResponse>

    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfigV2")
    fun getAdModelConfigV2(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
        @Query("distributionType") distributionType: String,
        @Query("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * 获取广告配置
     */
    @GET("/adSlot/listAdModelConfigNew")
    fun getAdModelConfigNew(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("version") version: Int,
    ): Call<AdResponse>

    /**
     * 获取广告场景配置
     */
    @GET("/adSlot/listAdSceneConfig")
    fun getAdSceneConfig(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("channel") channel: String,
        @Query("apiVersion") apiVersion: Int,
        @Query("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * 获取国家码
     */
    @GET("/common/country/getCountryCode")
    fun getCountryCode(): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/{cp}_{platform}/{country}.json")
    fun getS3AdModelConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/{cp}_{platform}/{distributionType}.json")
    fun getABTestS3AdModelConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("distributionType") distributionType: String,
    ): Call<AdResponse>

    /**
     * S3上获取测试广告实验AB配置
     */
    @GET("/testadconfig/{cp}_{platform}/{distributionType}.json")
    fun getABTestS3AdModelConfigDebug(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("distributionType") distributionType: String,
    ): Call<AdResponse>

    /**
     * S3上获取测试广告配置文件
     */
    @GET("/testadconfig/{cp}_{platform}/{country}.json")
    fun getS3AdModelConfigDebug(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/adconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getS3AdSceneConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * S3上获取广告配置文件
     */
    @GET("/testadconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getS3AdSceneDebugConfig(
        @Path("cp") cp: String,
        @Path("platform") platformType: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>
}


/**
 * Suspends until the enqueued call finishes. A 2xx response with a body resumes with that body,
 * and a 2xx response with a null body throws NullPointerException. A non-2xx response throws
 * HttpException holding the response, and a transport failure rethrows its Throwable.
 */
suspend fun <T> Call<T>.await(): T {
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            try {
                cancel()
            } catch (ex: Throwable) {
                LogUtil.e("", ex.toString())
            }
        }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // For example, status 404 is not successful, so it ends in the HttpException
                // branch.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) cont.resume(body) else
                        cont.resumeWithException(NullPointerException("Response body is null: $response"))
                } else cont.resumeWithException(HttpException(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A cancelled call still reports failure; the continuation is already cancelled,
                // so resuming it is skipped.
                if (cont.isCancelled) return
                cont.resumeWithException(t)
            }
        })
    }
}

/**
 * Builds a new OkHttp client and Retrofit instance on every call, so nothing is shared between
 * services.
 */
internal fun createAdConfigService(
    host: String
): AdService {
    val logging = HttpLoggingInterceptor()
    // Full request and response bodies are logged only when DebugUtils reports a debug build.
    logging.level = if (DebugUtils.isDebug()) {
        HttpLoggingInterceptor.Level.BODY
    } else {
        HttpLoggingInterceptor.Level.NONE
    }
    // Only the connect timeout is set, to 30 seconds; read and write timeouts keep OkHttp
    // defaults.
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()
    // No Gson or other converter is added, so only AdResponse return types can be converted. A
    // host that includes a path must end in a slash, or Retrofit rejects it.
    val retrofit = Retrofit.Builder()
        .baseUrl(host)
        .client(okHttpClient)
        .addConverterFactory(AdResponseConverterFactory.instance)
        .build()
    return retrofit.create(AdService::class.java)
}
