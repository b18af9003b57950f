package com.cydelor.plutussdk.config

import com.cydelor.common.utils.DebugUtil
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

/**
 * Bridges a Retrofit call into a coroutine. It returns the body only on a 2xx response with a
 * body. Otherwise it throws HttpException, or NullPointerException for an empty body.
 */
suspend fun <T> Call<T>.await(): T {
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            try {
                cancel()
            } catch (ex: Throwable) {
                LogUtil.rMsg("", ex.toString())
            }
        }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) cont.resume(body) else
                        cont.resumeWithException(NullPointerException("Response body is null: $response"))
                } else cont.resumeWithException(HttpException(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Cancelling the call also reports a failure, which the already-cancelled
                // continuation must not receive.
                if (cont.isCancelled) return
                cont.resumeWithException(t)
            }
        })
    }
}

fun createAdConfigService(
    host: String
): AdService {
    val logging = HttpLoggingInterceptor()
    // Full request and response bodies are logged only in debug builds.
    logging.level = if (DebugUtil.isDebug()) {
        HttpLoggingInterceptor.Level.BODY
    } else {
        HttpLoggingInterceptor.Level.NONE
    }
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()
    // Retrofit rejects a host without a trailing "/".
    val retrofit = Retrofit.Builder()
        .baseUrl(host)
        .client(okHttpClient)
        .addConverterFactory(AdResponseConverterFactory.instance)
        .build()
    return retrofit.create(AdService::class.java)
}
