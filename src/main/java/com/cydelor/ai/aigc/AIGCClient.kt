/*
 * Creates AIGC tasks that share one lazily built Retrofit service and an optional shared
 * Downloader, and tracks each live task under the key templateId + "_" + userId. Each task gets
 * the client's state listener, which drops its map entry once its state reaches 7. getExistingTask
 * looks tasks up under the same key. Instances come only from Builder, which copies the timeouts
 * onto the client before any service is built.
 */
package com.cydelor.ai.aigc

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.StringProcessor
import com.cydelor.ai.downloader.Downloader
import com.cydelor.common.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class AIGCClient private constructor(private val context: Context, private val host: String) {
    private var service: AIGCService? = null
    private var downloader: Downloader? = null

    /**
     * Keyed by templateId + "_" + userId; a null templateId becomes "null_u1" for user "u1", and a
     * new task with an existing key replaces the old entry.
     */
    private val tasks = ConcurrentHashMap<String, AIGCTask>()
    /**
     * Milliseconds; these defaults of 60 s and 5 min are overwritten by Builder.build.
     */
    private var requestTimeout: Long = 60000L
    private var taskTimeout: Long = 300000L

    private val interceptors = arrayListOf<StringProcessor>()

    // 拦截器
    private fun logRetrofit(message: String) {
        LogUtil.log("Retrofit", message)
    }

    private val loggingInterceptor = HttpLoggingInterceptor { logRetrofit(it) }
        .setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * Finds the key by identity and removes it with remove(key, task), so a newer task already
     * stored under the same key stays in the map.
     */
    private val stateChangeListener: (Int, AIGCTask) -> Unit = { state, task ->
        // Forget the task once its state reaches 7
        if (state >= 7) {
            // Linear scan; if the task was already replaced or removed, key is null, nothing is
            // removed and the log shows "null".
            val key = tasks.entries.firstOrNull { it.value === task }?.key
            key?.let { tasks.remove(it, task) }
            val message = "Remove task $key"
            Log.d("AIGCClient", message)
        }
    }

    init {
        context.packageName
    }

    /**
     * The timeouts are read here, on the first createTask, and the logging interceptor writes full
     * request and response bodies through LogUtil.
     */
    private fun createService(baseUrl: String): AIGCService {
        val timestamp = System.currentTimeMillis() / 1000

        // 默认链接配置
        val client = OkHttpClient.Builder()
            .connectTimeout(requestTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(requestTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(requestTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor { chain -> passThrough(chain) }
            .addInterceptor(loggingInterceptor)
            .build()

        // 创建 API 服务接口
        return Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AIGCService::class.java)
    }

    /**
     * Forwards a rebuilt but unchanged copy of the request.
     */
    private fun passThrough(chain: Interceptor.Chain): Response {
        val chainRequest = chain.request()
        val builder = chainRequest.newBuilder()
        val request = builder.build()
        return chain.proceed(request)
    }

    /**
     * Returns null once the task reached state 7 and was removed, e.g. "t1" and "u9" look up
     * "t1_u9".
     */
    fun getExistingTask(templateId: String, userId: String): AIGCTask? {
        val exist = tasks.containsKey(templateId + "_" + userId)
        val message = "Task $templateId" + "_" + userId + " exists? $exist"
        Log.d("AIGCClient", message)
        return if (tasks.containsKey("$templateId" + "_" + userId)) {
            tasks["$templateId" + "_" + userId]!!
        } else null
    }

    fun createTask(
        templateId: String?,
        inputs: HashMap<String, String>,
        needDownload: Boolean,
        tag: String?,
        userId: String
    ): AIGCTask {
        val task = AIGCTask(context)

        // AIGC server
        if (service == null) service = createService(host)
        // The downloader is built on the first task that needs one and then shared, so later tasks
        // with needDownload false may still receive it.
        if (needDownload && downloader == null) {
            downloader = Downloader(requestTimeout, taskTimeout)
        }

        // Each task gets its own AIGCServer around the shared service.
        val server = AIGCServer(context, service!!)
        task.setup(server, templateId, inputs, needDownload, downloader, tag, userId)
        if (interceptors.size > 0) task.addInterceptors(interceptors)
        task.progressListener = stateChangeListener

        val key = "$templateId" + "_" + userId
        tasks[key] = task

        val message = "New task $templateId" + "_" + userId
        Log.d("AIGCClient", message)
        return task
    }

    class Builder(private val context: Context, private val host: String) {
        private var requestTimeout: Long = 60000L
        private var taskTimeout: Long = 300000L
        private val interceptors = arrayListOf<StringProcessor>()

        /**
         * Converts to milliseconds, e.g. 2 MINUTES gives 120000.
         */
        fun setTaskTimeout(time: Long, unit: TimeUnit): Builder {
            this.taskTimeout = unit.toMillis(time)
            return this
        }

        fun setRequestTimeout(time: Long, unit: TimeUnit): Builder {
            this.requestTimeout = unit.toMillis(time)
            return this
        }

        fun build(): AIGCClient {
            // The client keeps the application context, not the one passed in.
            val client = AIGCClient(context.applicationContext, host)
            client.requestTimeout = this.requestTimeout
            client.taskTimeout = this.taskTimeout
            client.interceptors.addAll(this.interceptors)
            return client
        }
    }
}
