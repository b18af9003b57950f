/*
 * Fetches IAA ad configuration over HTTP through one Retrofit ApiService that is built on first
 * use. Every request goes through the signAndProceed interceptor. It adds sign and timeStamp
 * headers and turns any thrown exception into a code-999 response. init stores the executor, then
 * enqueues five config-file requests (ids 5, 2, 4, 1, 3) handled by ConfigCallback1 to
 * ConfigCallback5. requestAutoConfig stores the executor and requests a per-country config handled
 * by AutoConfigCallback. baseUrl is read only when service is first created, so setBaseUrl and
 * useBetaServer must run before the first request.
 */
package com.cydelor.iaa.sdk

import android.content.Context
import com.cydelor.common.utils.EnvUtils
import com.cydelor.common.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http2.ConnectionShutdownException
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * IAA广告配置数据拉取
 */
object IaaServer {

    /**
     * Read once, when service is first created, so later changes do not reach the Retrofit
     * instance already built.
     */
    private var baseUrl = "http://adslot.beta.example"
    private var resourceHost = "https://res.example"

    /**
     * Connect times out after 30 s, and reads and writes after 60 s.
     */
    private val service by lazy {
        // header拦截器
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(::signAndProceed)
            .build()

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        retrofit.create(ApiService::class.java)
    }

    private fun buildConfigUrl(context: Context, configId: Int): String {
        val env = if (EnvUtils.isTest()) "testadconfig" else "adconfig"
        return "${resourceHost}/${env}/iaa/${context.packageName}_1_${configId}.json"
    }

    private fun requestConfig5(context: Context) {
        val configCall = service.getConfig(buildConfigUrl(context, 5))
        configCall.enqueue(ConfigCallback5())
    }

    private fun requestConfig4(context: Context) {
        val configCall = service.getConfig(buildConfigUrl(context, 4))
        configCall.enqueue(ConfigCallback4())
    }

    private fun requestConfig3(context: Context) {
        val configCall = service.getConfig(buildConfigUrl(context, 3))
        configCall.enqueue(ConfigCallback3())
    }

    private fun requestConfig2(context: Context) {
        val configCall = service.getConfig(buildConfigUrl(context, 2))
        configCall.enqueue(ConfigCallback2())
    }

    private fun requestConfig1(context: Context) {
        val configCall = service.getConfig(buildConfigUrl(context, 1))
        configCall.enqueue(ConfigCallback1())
    }

    /**
     * Set by init and requestAutoConfig. Calling dispatch before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var executor:Executor
    private fun dispatch(body: Runnable) {
        executor.execute(body)
    }

    /* 生成 sign */
    private fun signAndProceed(chain: Interceptor.Chain): Response {
        // The timestamp is read once so the sign and the timeStamp header carry the same value.
        val ts = timeStamp()
        if (EnvUtils.isTest()) {
            LogUtil.log("iaa_Server", "Url host: ${chain.request().url.host}")
        }
        val request = chain.request()
            .newBuilder()
            .run {
                val sign = md5Hex("SALT_PLACEHOLDER$ts")
                header("sign", sign)
            }
            .run {
                header("timeStamp", ts.toString())
            }.build()
        // Exceptions never leave the interceptor. Retrofit instead gets a code-999 response, which
        // reaches onResponse with isSuccessful false rather than onFailure.
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            createErrorResponse(request, e)
        }
    }

    /**
     * Each byte is written as two lowercase hex digits, so -1 becomes ff and 10 becomes 0a. A
     * 16-byte MD5 digest therefore gives 32 characters.
     */
    private fun toHex(bs: ByteArray): String {
        val sb = StringBuffer()
        for (b in bs) {
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    /** The request time sent with the sign, in epoch milliseconds. */
    private fun timeStamp(): Long = System.currentTimeMillis()

    private fun md5Hex(text: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(text.toByteArray())
            toHex(bytes)
        } catch (e: NoSuchAlgorithmException) {
            text
        }
    }

    private fun createErrorResponse(
        request: Request,
        e: Exception
    ): Response {

        // SocketTimeoutException, UnknownHostException and ConnectionShutdownException are
        // IOException subtypes, so their branches must stay above the IOException branch. A null
        // e.message yields the text null.
        val message = when (e) {
            is SocketTimeoutException -> "Timeout - Please check your internet connection"
            is UnknownHostException -> "Unable to make a connection. Please check your internet"
            is ConnectionShutdownException -> "Connection shutdown. Please check your internet"
            is IOException -> {
                "Server is unreachable, please try again later."
            }
            is IllegalStateException -> "${e.message}"
            else -> {
                "${e.message}"
            }
        }

        // The body is the exception's toString wrapped in braces, for example
        // {java.net.SocketTimeoutException: timeout}.
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(999)
            .message(message)
            .body(ResponseBody.create(null, "{$e}"))
            .build()
    }


    fun init(context: Context, executor: Executor) {
        // The executor is assigned before any request is enqueued. The five calls run
        // asynchronously, so their callbacks may finish in any order.
        this.executor = executor
        requestConfig5(context)
        requestConfig2(context)
        requestConfig4(context)
        requestConfig1(context)
        requestConfig3(context)
    }

    fun requestAutoConfig(context: Context, country: String?, executor: Executor) {
        // A null or empty country falls back to the default locale's country, for example US.
        val countryArg = if (country.isNullOrEmpty()) Locale.getDefault().country else country
        LogUtil.log("iaa_Server", "Auto configuration use Country Code: $countryArg, parameter $country")
        this.executor = executor
        service.getAutoConfig("1", context.packageName, countryArg).enqueue(AutoConfigCallback())
    }

    /**
     * Has no effect once service has been created.
     */
    fun setBaseUrl(host: String) {
        baseUrl = host
    }

    fun useBetaServer(useBeta: Boolean) {
        baseUrl = if (useBeta) "http://adslot.beta.example" else "https://adslot.example"
    }
}
