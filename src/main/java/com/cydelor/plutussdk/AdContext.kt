/*
 * AdContext builds the SDK's shared helpers and managers from the init parameters and runs SDK
 * work on three coroutine scopes: a single-thread serial scope, a five-thread IO pool and a
 * two-thread pool named Main. Properties initialize top to bottom, and then the init block queues
 * storage setup on the serial scope. The await helpers wrap callback-style or suspend code with an
 * optional timeout. They turn timeouts and ordinary exceptions into null but rethrow the caller's
 * own cancellation. The tracking methods only forward to the event manager.
 */
package com.cydelor.plutussdk

import android.app.Activity
import android.content.Context
import com.cydelor.plutussdk.common.AdCommonHelper
import com.cydelor.plutussdk.concurrence.AdScope
import com.cydelor.plutussdk.concurrence.newSingleThreadDispatcher
import com.cydelor.plutussdk.concurrence.newThreadPoolDispatcher
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.log.PlutusLogger
import com.cydelor.plutussdk.manager.AdEventManager
import com.cydelor.plutussdk.manager.AdLifecycleManager
import com.cydelor.plutussdk.manager.AdSpManager
import com.cydelor.plutussdk.manager.AdUserInfoManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class AdContext(param: Plutus.InitParam) {
    companion object {
        private const val TAG = "[Plutus]AdContext"
    }

    /**
     * The application context is kept instead of the passed context, so this long-lived object
     * does not hold an Activity through it. The activity is stored separately and may be null.
     */
    val context: Context = param.context.applicationContext
    val activity: Activity? = param.activity

    val utils = AdCommonHelper()
    val sdkConfig = SdkConfig(param)
    /**
     * This reads sdkConfig, so sdkConfig has to stay declared above it.
     */
    val logger = PlutusLogger(sdkConfig.splashEnabled)
    private val serialScope: AdScope = AdScope("Plutus-AdContext-Serial", newSingleThreadDispatcher("Plutus-AdContext-Serial"))
    private val ioScope: AdScope = AdScope("Plutus-AdContext-IO", newThreadPoolDispatcher("Plutus-AdContext-IO", 5))
    private val mainScope: AdScope = AdScope("Plutus-AdContext-Main", newThreadPoolDispatcher("Plutus-AdContext-Main", 2))
    val lifecycleManager = AdLifecycleManager(param.context)
    val spManager = AdSpManager(context)
    private val eventManager = AdEventManager(context, sdkConfig)
    val userInfoManager = AdUserInfoManager(context, sdkConfig, spManager)

    init {
        // Runs after all the property initializers above, so the scopes and spManager already
        // exist. Moving this block higher would use them before they are set.
        initAsync()
    }

    private fun initAsync() {
        launchSerial {
            logger.warn(TAG, "[Serial] prepare MMKV")
            spManager.initStorage()
        }
    }

    fun <T> asyncTask(block: suspend CoroutineScope.() -> T): Deferred<T?> {
        return ioScope.async(block)
    }

    // 在IO上异步执行，带超时时间
    fun <T> asyncOnIOWithTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): Deferred<T?> {
        // The returned Deferred runs on the IO pool and completes with null on timeout or failure
        // instead of completing exceptionally.
        return asyncTask {
            awaitWithTimeout(timeMillis, block)
        }
    }

    // 等待协程回调不带超时时间
    suspend fun <T> awaitCoroutine(block: (CancellableContinuation<T>) -> Unit): T? {
        return try {
            suspendCancellableCoroutine { continuation ->
                // 当协程被取消时的清理逻辑
                continuation.invokeOnCancellation {
                    logger.debug(TAG, "Coroutine cancelled")
                }
                // The block must resume the continuation; if it never does, the caller stays
                // suspended until it is cancelled.
                block(continuation)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Cancellation is rethrown above; other failures are logged and end in null.
            logger.error("", e.toString())
            null
        }
    }

    // 等待协程回调，带超时时间
    suspend fun <T> awaitCoroutineWithTimeout(timeMillis: Long, block: (CancellableContinuation<T>) -> Unit): T? {
        return try {
            // When time runs out, withTimeout cancels the pending continuation, which fires the
            // cancellation handler, and then throws TimeoutCancellationException.
            withTimeout(timeMillis) {
                suspendCancellableCoroutine { continuation ->
                    // 当协程被取消时的清理逻辑
                    continuation.invokeOnCancellation {
                        logger.debug(TAG, "Coroutine cancelled")
                    }
                    block(continuation)
                }
            }
        } catch (e: TimeoutCancellationException) {
            // This clause has to come before the CancellationException one because a timeout is a
            // subclass of it. For example, with timeMillis 500 and no resume, the call returns
            // null after 500 ms instead of throwing.
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("", e.toString())
            null
        }
    }

    // 执行代码块，带超时时间
    suspend fun<T> awaitWithTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? {
        // Null is returned both when block times out or throws and when block itself returns null,
        // so callers cannot tell these cases apart.
        var result: T? = null
        try {
            result = withTimeout(timeMillis, block)
        } catch (e: Exception) {
            // The caller's own cancellation is rethrown, not turned into null.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            logger.error("", e.toString())
        }
        return result
    }

    fun trackEvent(event: AnalyticsEvent) {
        // trackEvent and trackEventOnce go to different reporting methods on the event manager.
        eventManager.reportFacebookEvent(event)
    }

    fun trackEventOnce(event: AnalyticsEvent) {
        eventManager.reportEvent(event)
    }

    fun trackEventById(id: String) {
        // The id is turned into an event by the factory and then takes the same path as
        // trackEventOnce.
        eventManager.reportEvent(AnalyticsEvent.Factory.create(id))
    }

    fun trackInfo(info: String) {
        // The text goes to recordException rather than being reported as an analytics event.
        eventManager.recordException(info)
    }

    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job {
        return ioScope.launch(block)
    }

    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job {
        return mainScope.launchOnMain(block)
    }

    fun launchSerial(block: suspend CoroutineScope.() -> Unit): Job {
        // Tasks launched here share one thread, so they do not run in parallel with each other or
        // with the storage setup queued at construction.
        return serialScope.launch(block)
    }
}
