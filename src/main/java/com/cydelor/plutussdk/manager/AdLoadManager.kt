/*
 * Runs waterfall and bidding loads for one ad slot as a coroutine task and retries with
 * exponential backoff until a waterfall load succeeds or a waterfall ad is cached. setSlotInfo
 * must be called before load, because slotId and the retry settings read slotInfo. Only the
 * waterfall outcome decides the result passed to callback. The bid result is only logged.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.concurrence.awaitOrDefault
import com.cydelor.plutussdk.loader.AdBidLoader
import com.cydelor.plutussdk.loader.AdLoader
import com.cydelor.plutussdk.loader.AdWfLoader
import com.cydelor.plutussdk.log.PlutusLogger
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.max
import kotlin.math.pow

internal class AdLoadManager(
    private val context: AdContext,
    private val adCache: AdCache,
    private val chlManager: AdChannelManager
) {

    /**
     * Holds the running load, so load can ignore calls made while a previous load is still active.
     */
    private var loadJob: Job? = null
    private lateinit var slotInfo: AdSlotInfo
    private val slotId get() = slotInfo.slotId
    /**
     * Both loaders share the channel manager and the cache, and each receives slot info and the
     * channel listener from this class.
     */
    private val loaders = listOf(
        AdWfLoader(context, chlManager, adCache),
        AdBidLoader(context, chlManager, adCache)
    )

    var callback: AdLoadListener? = null

    /**
     * Every loader's loadAsync is called before the first await, so both loads are started
     * together and the logged cost covers waiting for all of them. Each await falls back to false
     * through awaitOrDefault.
     */
    private suspend fun doLoadJob(): Array<Boolean> {
        val existingUnits = adCache.getExistingUnits()
        val mLoadList = loaders.map { it.type to it.loadAsync(existingUnits) }
        val adLoadStartTime = System.currentTimeMillis()
        val mLoadResult = mLoadList.map {
            it.first to awaitOrDefault(it.second, false)
        }
        val cost = System.currentTimeMillis() - adLoadStartTime
        context.logger.logInfo(
            TAG, PlutusLogger.levelLow, slotId,
            "[AdLoadMr] cost: $cost"
        )
        // A loader type absent from the results counts as success (true).
        val wfResult = mLoadResult.firstOrNull { it.first == AdLoader.Type.Wf }?.second ?: true
        val bidResult = mLoadResult.firstOrNull { it.first == AdLoader.Type.Bid }?.second ?: true
        return arrayOf(wfResult, bidResult)
    }

    fun load() {
        if (loadJob?.isActive == true) return
        loadJob = context.launchTask {
            context.logger.logInfo(
                TAG, PlutusLogger.levelLow, slotId,
                "[AdLoadMr] load all ads start"
            )
            var (wfIsSuccess, bidIsSuccess) = doLoadJob()
            var hasWfAds = adCache.hasStoreAd(AdLoader.Type.Wf)
            context.logger.logDebug(
                TAG, PlutusLogger.levelLow, slotId,
                "[AdLoadMr] load ads first end, wf isSuccess: $wfIsSuccess, " +
                        "bid isSuccess: $bidIsSuccess, hasWfAds: $hasWfAds"
            )
            var totalRetryCount = 1
            // Success needs the waterfall load to succeed or a waterfall ad to be cached already.
            // A failed waterfall load with a cached waterfall ad still reports true.
            if (wfIsSuccess || hasWfAds) {
                context.logger.logInfo(
                    TAG, PlutusLogger.levelLow, slotId,
                    "[AdLoadMr] load all ads end, success!"
                )
                callback?.onLoadFinished(true)
            } else {
                // A negative configured retry count is clamped to 0, which skips the loop and
                // reports failure straight away.
                val itsRetryCount = max(0, slotInfo.retryCount)
                // retryTime is in seconds. For example, 5 becomes a base of 5000 ms.
                val delayTimeBase = slotInfo.retryTime.times(1000) // sec
                context.logger.logDebug(
                    TAG, PlutusLogger.levelLow, slotId,
                    "[AdLoadMr] load ads retry delayTimeBase: $delayTimeBase ms"
                )
                var retryCount = 1
                // isActive ends retries once the job is cancelled, and retryCount runs from 1 up
                // to itsRetryCount inclusive.
                while (isActive && retryCount <= itsRetryCount) {
                    context.logger.logDebug(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] --------------------------------"
                    )
                    context.logger.logDebug(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] load ads retry $retryCount start"
                    )
                    // exponential backoff between retries
                    val delayTime = 2.0.pow(retryCount - 1).toLong() * delayTimeBase
                    // With a 5000 ms base, retries 1, 2 and 3 wait 5000, 10000 and 20000 ms before
                    // reloading.
                    delay(delayTime)
                    context.logger.logDebug(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] load ads retry $retryCount delayTime: $delayTime"
                    )
                    // Records the attempt number for the success log.
                    totalRetryCount = retryCount
                    doLoadJob().let { result ->
                        wfIsSuccess = result[0]
                        bidIsSuccess = result[1]
                        hasWfAds = adCache.hasStoreAd(AdLoader.Type.Wf)
                    }
                    context.logger.logDebug(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] load ads retry $retryCount end, " +
                                "wf isSuccess: $wfIsSuccess, bid isSuccess: $bidIsSuccess, hasWfAds: $hasWfAds"
                    )
                    // Stops at the first attempt that gives waterfall success or leaves a
                    // waterfall ad cached.
                    if (!wfIsSuccess and !hasWfAds) retryCount++ else break
                }
                if (wfIsSuccess or hasWfAds) {
                    context.logger.logInfo(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] load all ads end, success! total retryCount:$totalRetryCount"
                    )
                    callback?.onLoadFinished(true)
                } else {
                    // The failure log reports the configured retry limit, which the loop reaches
                    // only when it was not cancelled.
                    context.logger.logError(
                        TAG, PlutusLogger.levelLow, slotId,
                        "[AdLoadMr] load all ads end, Failure! total retryCount:$itsRetryCount"
                    )
                    callback?.onLoadFinished(false)
                }
            }
        }
    }

    /**
     * Assigns the same listener to every loader, and a null value clears it on all of them.
     */
    fun updateChannel(params: AdParams?) {
        loaders.forEach { loader ->
            loader.channelListener = params
        }
    }

    /**
     * Must run before load. It also pushes the new slot info to each loader so they load for the
     * same slot.
     */
    fun setSlotInfo(info: AdSlotInfo) {
        slotInfo = info
        loaders.forEach { it.updateSlotInfo(slotInfo) }
    }

    companion object {
        private const val TAG = "[Plutus]AdLoadManager"
    }

}
