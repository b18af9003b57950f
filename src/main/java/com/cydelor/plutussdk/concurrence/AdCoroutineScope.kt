/*
 * Coroutine helpers: await wrappers that turn a failed Deferred into a default or null while still
 * letting the caller's own cancellation through, continuation resumers, and factories that wrap
 * named Java executors as coroutine dispatchers.
 */
package com.cydelor.plutussdk.concurrence

import com.cydelor.common.utils.LogUtil

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private const val SOURCE_TAG = "[Plutus]"

// Deferred 相关
internal suspend fun <T> awaitOrDefault(deferred: Deferred<T>, default: T): T {
    // Any Exception from await is logged and replaced by the default, unless the caller itself is cancelled.
    return try {
        // If the deferred itself was cancelled, await throws CancellationException, which is an
        // Exception, so it also becomes the default while the caller is still active.
        deferred.await()
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        LogUtil.e(SOURCE_TAG, "Deferred await err: $e")
        default
    }
}

/**
 * Same flow as awaitOrDefault with null as the fallback; being inline, its body is copied into
 * each call site.
 */
internal suspend inline fun <T> awaitOrNull(deferred: Deferred<T>): T? {
    return try {
        deferred.await()
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        LogUtil.e(SOURCE_TAG, "Deferred await err: $e")
        null
    }
}

// CancellableContinuation 相关

internal fun <T : Any> CancellableContinuation<T>.completeWithValue(ret: T) =
    resumeWith(Result.success(ret))

/** Resumes only a continuation that is still waiting; a second answer is dropped. */
internal fun <T : Any> CancellableContinuation<T>.resumeSafely(ret: T) {
    if (isActive) {
        resumeWith(Result.success(ret))
    }
}


// 单线程/线程池
internal fun newSingleThreadDispatcher(name: String): CoroutineDispatcher {
    // Each call creates its own single-thread executor whose one thread carries the given name.
    val dispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name)
    }.asCoroutineDispatcher()
    return dispatcher
}



internal fun newThreadPoolDispatcher(
    name: String,
    corePoolSize: Int = 5,
    maxPoolSize: Int = 20
): CoroutineDispatcher {
    val threadFactory = ThreadFactory { runnable -> Thread(runnable, name) }
    // Since LinkedBlockingQueue is unbounded, the pool never grows past corePoolSize (5 by
    // default), because extra threads are only added when the queue refuses work; the 30 ms
    // keep-alive applies only to threads above the core. All threads share the same name.
    return ThreadPoolExecutor(
        corePoolSize, maxPoolSize,
        30, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        threadFactory
    ).asCoroutineDispatcher()
}
