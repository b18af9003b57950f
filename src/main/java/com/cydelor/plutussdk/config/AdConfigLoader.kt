/*
 * Loads a config of type T through a fallback chain: server, then cache, then server retries with
 * exponential backoff, then a default server, then bundled assets. Subclasses supply the parsing
 * and the sources through the abstract members, and any null from parseResponse counts as a failed
 * stage. Status changes go through updateStatus, and isSuccess and isFailure read them. retryCount
 * survives across load calls until resetRetryCount clears it, so later loads get fewer retries.
 * One load can call block more than once, first with cached data and then with retried server
 * data.
 */
package com.cydelor.plutussdk.config

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.log.PlutusLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.pow

/**
 * Ad data loader
 */
abstract class AdConfigLoader<T>(
    protected val context: AdContext
) {
    companion object {
        private const val TAG = "[Plutus]AdDataLoader"
        /**
         * Caps retryCount: retry delays run 2000, 4000, 8000, 16000 and 32000 ms for counts 0 to
         * 4, and no retry starts once the count reaches 5.
         */
        const val MAX_RETRY_COUNT = 5
    }

    /**
     * Data load status
     */
    enum class Status {
        None, Loading, Success, Failure
    }

    /**
     * Current status of data loading
     */
    private var status: Status = Status.None

    /**
     * Kept across load calls; once it reaches MAX_RETRY_COUNT, later loads skip retries until
     * resetRetryCount is called.
     */
    private var retryCount = 0

    /**
     * Used only as a label in log messages.
     */
    protected open val loadType = ""

    /**
     * The write runs inside context.launchSerial rather than on the calling coroutine, so status
     * changes are ordered through that serial launcher.
     */
    private fun updateStatus(status: Status) {
        context.launchSerial {
            context.logger.logWarn(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[Serial][LoadConfig][$loadType] update LoadStatus: old:${this@AdConfigLoader.status}, new: $status"
            )
            this@AdConfigLoader.status = status
        }
    }

    /**
     * Returns whatever context.launchTask returns, and block receives the result on the task
     * coroutine. With local-only config it reads only assets, and with ignoreServer it reads cache
     * then assets. Neither path writes to the cache.
     */
    fun load(ignoreServer: Boolean, block: (data: T?) -> Unit) = context.launchTask {
        updateStatus(Status.Loading)
        val isKeywordConfig = context.sdkConfig.isLocalConfigOnly
        if (isKeywordConfig) {
            parseResponse(loadFromAsset()).let {
                updateStatus(if (it == null) Status.Failure else Status.Success)
                block(it)
            }
            return@launchTask
        }
        if (ignoreServer) {
            val data = parseResponse(loadFromCache()) ?: parseResponse(loadFromAsset())
            updateStatus(if (data == null) Status.Failure else Status.Success)
            block(data)
            return@launchTask
        }
        // If the coroutine is cancelled, stop the load operation.
        if (!isActive) {
            return@launchTask
        }
        // Load the ad configuration from the server.
        var serverResponse = loadFromServer()
        val serverData = parseResponse(serverResponse)
        if (serverData != null) {
            context.logger.logInfo(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromServer success"
            )
            // Only a response that parsed is written to the cache, so a bad server reply never
            // overwrites a usable cached copy.
            saveToCache(serverResponse.source)
            updateStatus(Status.Success)
            block(serverData)
            return@launchTask
        }
        context.logger.logError(
            TAG,
            PlutusLogger.levelLow,
            0,
            "[LoadConfig][$loadType] loadFromServer error, code: ${serverResponse.code}"
        )
        // Only these server error codes are worth retrying.
        var needRetry = serverResponse.code == AdResponse.CODE_ERROR_EXCEPT
                || serverResponse.code == AdResponse.CODE_SERVER_ERROR
                || serverResponse.code == AdResponse.CODE_CLIENT_ERROR_PARAM
        // If the coroutine is cancelled, stop the load operation.
        if (!isActive) {
            return@launchTask
        }
        // If loading from remote control fails, load from cache.
        var response = loadFromCache()
        val cacheData = parseResponse(response)
        var isCacheAvailable = false
        if (cacheData != null) {
            context.logger.logInfo(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromCache success"
            )
            updateStatus(Status.Success)
            block(cacheData)
            isCacheAvailable = true
        } else {
            context.logger.logError(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromCache error, code: ${response.code}"
            )
        }
        // A code that allows retries still gives no retry here if earlier loads have already used
        // up retryCount.
        needRetry = needRetry && (retryCount < MAX_RETRY_COUNT)
        // If still cannot load, then start a retry condition.
        if (isActive && needRetry) {
            val delayMillis = 2000L * 2.0.pow(retryCount).toLong()
            delay(delayMillis)
            response = loadFromServer()
            while (true) {
                val retryData = parseResponse(response)
                if (retryData != null) {
                    context.logger.logInfo(
                        TAG,
                        PlutusLogger.levelLow,
                        0,
                        "[LoadConfig][$loadType] loadFromServer retry $retryCount success"
                    )
                    saveToCache(response.source)
                    updateStatus(Status.Success)
                    block(retryData)
                    break
                }
                // The count goes up only on failure, so a success leaves it where it was for the
                // next load.
                retryCount++
                needRetry = (retryCount < MAX_RETRY_COUNT)
                context.logger.logError(
                    TAG,
                    PlutusLogger.levelLow,
                    0,
                    "[LoadConfig][$loadType] loadFromServer retry $retryCount, error, code: ${response.code}"
                )
                if (!isActive || !needRetry) {
                    break
                }
                val retryDelayMillis = 2000L * 2.0.pow(retryCount).toLong()
                delay(retryDelayMillis)
                response = loadFromServer()
            }
        }
        // Stop if the last response came back with code 200 and data that parses.
        if (response.code == AdResponse.CODE_OK && parseResponse(response) != null) {
            return@launchTask
        }
        // If the coroutine is cancelled, stop the load operation.
        if (!isActive) {
            return@launchTask
        }
        // If loading both remote and cache fails, initiate a config request using the default S3 bucket address
        serverResponse = loadFromDefaultServer()
        val defaultServerData = parseResponse(serverResponse)
        if (defaultServerData != null) {
            context.logger.logInfo(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromDefaultServer success"
            )
            saveToCache(serverResponse.source)
            updateStatus(Status.Success)
            context.trackEventById("ad_init_success_by_s3")
            block(defaultServerData)
            return@launchTask
        }
        // The caller already got cached data, so assets are skipped and status stays Success even
        // though the default server failed.
        if (isCacheAvailable) {
            context.logger.logError(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromDefaultServer error, code: ${serverResponse.code}"
            )
            context.trackEventById("ad_init_success_by_cache")
            return@launchTask
        }
        // If the coroutine is cancelled, stop the load operation.
        if (!isActive) {
            return@launchTask
        }
        // If both remote and pull fail, load the configuration from local assets.
        val assetResponse = loadFromAsset()
        // Last resort: a null here is the only path that sets Failure and calls block with null.
        parseResponse(assetResponse)?.let {
            context.logger.logInfo(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromAsset success"
            )
            updateStatus(Status.Success)
            context.trackEventById("ad_init_success_by_local_config")
            block(it)
        } ?: run {
            context.logger.logError(
                TAG,
                PlutusLogger.levelLow,
                0,
                "[LoadConfig][$loadType] loadFromAsset error, code: ${assetResponse.code}"
            )
            updateStatus(Status.Failure)
            context.trackEventById("ad_init_fail")
            block(null)
        }
    }

    /**
     * Reads without suspending or touching status. It tries the cache, then the splash asset, and
     * checks isValid rather than parseResponse before parsing the raw data with parseData.
     */
    fun loadSplash(): T? {
        var response = loadFromCache()
        if (!response.isValid) {
            response = loadFromAsset(true)
        }
        if (!response.isValid) return null
        return parseData(response.data)
    }

    val isSuccess: Boolean
        get() = status == Status.Success

    val isFailure: Boolean
        get() = status == Status.Failure

    fun resetRetryCount() {
        this.retryCount = 0
    }

    /**
     * Returning null marks the response as unusable, which moves load on to its next source.
     */
    protected abstract fun parseResponse(response: AdResponse): T?
    protected abstract fun parseData(data: String): T?
    protected abstract fun loadFromCache(): AdResponse
    /**
     * splash is true only from loadSplash, and load always uses the default.
     */
    protected abstract fun loadFromAsset(splash: Boolean = false): AdResponse
    protected abstract fun saveToCache(data: String)
    /**
     * Called again on each retry, so it must be safe to repeat.
     */
    protected abstract suspend fun loadFromServer(): AdResponse
    protected abstract suspend fun loadFromDefaultServer(): AdResponse
}
