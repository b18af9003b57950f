/*
 * Runs a bidding round for each load request and loads the highest bid into the ad cache if that
 * bid beats the cache's cheapest ad. Every channel that is not excluded and not still bidding is
 * asked for a price concurrently. The round waits until a price arrives and then one more second,
 * or until every channel has answered. Bidders that do not load are told the winning price.
 * Results that arrive after their round ended stay in tmpBidResultMap and are settled at the start
 * of the next round. updateSlotInfo must run first, because it sets slotInfo and channels.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdBidParam
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.awaitOrNull
import com.cydelor.plutussdk.log.PlutusLogger
import com.cydelor.plutussdk.manager.AdChannelManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

/**
 * Bidding type of ad loader.
 */
class AdBidLoader(context: AdContext, chlManager: AdChannelManager, adCache: AdCache) :
    AdLoader(context, chlManager, adCache) {

    companion object {
        private const val LOG_TAG = "[Plutus]AdBidLoader"
    }

    override val type: Type
        get() = bidType
    private val bidType = Type.Bid

    /**
     * Filled by updateSlotInfo; while it is empty, doBid returns false.
     */
    private var channels: List<AdLoadParam> = ArrayList()
    /**
     * True while a channel's bidAd call is still unanswered, so later rounds skip that channel.
     */
    private val biddingFlags = ConcurrentHashMap<AdLoadParam, Boolean>()
    /**
     * Successful bids not yet settled, removed either by their own round or by updateBidPrices in
     * a later one.
     */
    private val tmpBidResultMap = ConcurrentHashMap<AdLoadParam, AdBidParam>()

    /**
     * Each leftover result is removed and then notified at the higher of the cache's top price and
     * its own bid plus 0.01. For example, a cache max of 1.50 and a bid of 2.00 give 2.01.
     */
    private fun updateBidPrices() {
        val maxPrice = adCache.getMaxPrice()
        tmpBidResultMap.keys.forEach { channel ->
            tmpBidResultMap.remove(channel)?.let { param ->
                param.notifyCallback(max(maxPrice, param.bidPrice + 0.01))
            }
        }
    }

    /**
     * Execute bidding process.
     * @param disableFilter Excluded ad bid params in which case the param can not be loaded.
     * @return Is bidding successful.
     */
    private suspend fun doBid(disableFilter: List<AdLoadParam>): Boolean {
        if (channels.isEmpty()) {
            return false
        }

        // Generate bid request id.
        generateRequestId()

        // Filter out the disabled params.
        val enableChannels = channels.filter {
            !disableFilter.contains(it) && (biddingFlags[it] != true)
        }

        // Settle the leftover bid results of the tmpBidResultMap.
        updateBidPrices()

        // Record the start time.
        val startTime = System.currentTimeMillis()

        // Concurrently bid ad.
        val bidSuccessResults = CopyOnWriteArrayList<Pair<AdLoadParam, AdBidParam>>()
        val bidResults = CopyOnWriteArrayList<AdBidParam>()
        context.logger.logDebug(
            LOG_TAG,
            PlutusLogger.levelMid,
            slotId,
            "[AdBid] bid ad group start, count: ${enableChannels.size}"
        )
        for (param in enableChannels) {
            biddingFlags[param] = true
            context.launchTask {
                applyChannelState(param)

                context.logger.logDebug(
                    LOG_TAG,
                    PlutusLogger.levelMid,
                    slotId,
                    "[AdBid] bid ad start, $param"
                )
                chlManager.getChannel(param.chlType).bidAd(param) {
                    // Cleared before the outcome is checked, so the channel can bid again after a
                    // success or a failure.
                    biddingFlags[param] = false
                    if (it.enabled) {
                        context.logger.logDebug(
                            LOG_TAG,
                            PlutusLogger.levelMid,
                            slotId,
                            "[AdBid] bid ad get price success, price:${it.bidPrice}, $param"
                        )
                        // Also stored here so that a price arriving after this round stopped
                        // waiting is still notified by the next round.
                        tmpBidResultMap[param] = it
                        bidSuccessResults.add(param to it)
                    } else {
                        context.logger.logDebug(
                            LOG_TAG,
                            PlutusLogger.levelMid,
                            slotId,
                            "[AdBid] bid ad get price failure, $param"
                        )
                    }

                    // Counts every answer, success or failure, so the wait can end once all
                    // enabled channels have replied.
                    bidResults.add(it)
                }
            }
        }

        // Wait for a period of time.
        awaitOrNull(context.asyncTask {
            // Polls every 200 ms. With no enabled channels the loop exits at once, because 0 < 0
            // is false.
            while (bidSuccessResults.isEmpty() && bidResults.size < enableChannels.size) {
                delay(200)
            }

            // The extra second after the first price lets slower channels still compete.
            if (bidSuccessResults.isNotEmpty()) {
                // Wait 1 second if one bidding result exists.
                delay(1000)
            }
        })

        // Calculate the bidding time cost.
        val timecost = System.currentTimeMillis() - startTime
        context.logger.logDebug(
            LOG_TAG,
            PlutusLogger.levelMid,
            slotId,
            "[AdBid] bid ad group cost: $timecost, finish job count: ${bidSuccessResults.size}"
        )

        // Prices that arrive later remain in tmpBidResultMap for the next round.
        if (bidSuccessResults.isEmpty()) {
            context.logger.logError(
                LOG_TAG,
                PlutusLogger.levelMid,
                slotId,
                "[AdBid] bid ad failure, no bid result"
            )
            return false
        }

        // Sort param list: Descending order.
        val sortParams = bidSuccessResults.toMutableList()
        // Remove the result of this bid.
        sortParams.forEach {
            // This round's results are notified below, so they are dropped here to avoid a second
            // notice.
            tmpBidResultMap.remove(it.first)
        }
        if (sortParams.size > 1) {
            sortParams.sortWith(compareByDescending { it.second.bidPrice })
        }

        // Get the Top 1 param.
        val topParam = sortParams[0]
        // Runs before the full and minimum-price checks so those checks see the cache afterwards.
        adCache.clearInvalidAndCount()
        // If current bidding price > minCache price then can be load.
        val isNeedLoad = when {
            // Loading is refused only when the cache is full and the top bid does not exceed its
            // lowest price. For example, with a full cache and a minimum of 1.00, a bid of 1.00 is
            // refused and a bid of 1.01 is loaded.
            adCache.isFull() && topParam.second.bidPrice <= adCache.getMinPrice() -> false
            else -> true
        }
        if (isNeedLoad) {
            // The winner gets no loss notice. When nothing loads, every bidder, the top one
            // included, is notified.
            sortParams.removeAt(0)
        }
        // For example, bids of 2.00 and 1.20 with a cache max of 1.80 give 2.01.
        val maxPrice = max(topParam.second.bidPrice + 0.01, adCache.getMaxPrice())
        // Notify the other bid results of the winning price.
        sortParams.forEach {
            it.second.notifyCallback(maxPrice)
        }

        if (!isNeedLoad) {
            context.logger.logError(
                LOG_TAG,
                PlutusLogger.levelMid,
                slotId,
                "[AdBid] bid ad price failure, < adCache.minPrice"
            )
            return false
        }

        val bidParams = topParam.first
        // The winning bid's extras go into the load request and are cleared after the load.
        bidParams.putAll(topParam.second.extras)

        // Load ad.
        val bidAdUnit = chlManager.getChannel(bidParams.chlType).loadAd(bidParams)
        // An ad type of NONE means the channel returned no ad.
        val bidLoadState = bidAdUnit.adType != AdType.NONE
        if (!bidLoadState) {
            context.logger.logError(
                LOG_TAG,
                PlutusLogger.levelMid,
                slotId,
                "[AdBid] loadAd failure, no ad, $bidParams"
            )
        } else {
            context.logger.logDebug(
                LOG_TAG,
                PlutusLogger.levelMid,
                slotId,
                "[AdBid] loadAd success，$bidParams"
            )
            adCache.pushAd(bidAdUnit)
        }
        bidParams.clear()
        return bidLoadState
    }

    /**
     * Resets the param and copies in the channelListener values, if any, before each bid.
     */
    private fun applyChannelState(param: AdLoadParam) {
        param.clear()
        channelListener?.let {
            param.putAll(it)
        }
    }

    /**
     * Completes with whether an ad was pushed into the cache.
     */
    override fun loadAsync(disableFilter: List<AdLoadParam>): Deferred<Boolean?> {
        return context.asyncTask { doBid(disableFilter) }
    }

    /**
     * Rebuilds channels from the slot's bid units, each converted with the Bid type.
     */
    override fun updateSlotInfo(info: AdSlotInfo) {
        slotInfo = info
        // Convert the bid var to param.
        channels = slotInfo.bidUnits.map { unit ->
            unit.convert(type)
        }.toMutableList()
    }
}
