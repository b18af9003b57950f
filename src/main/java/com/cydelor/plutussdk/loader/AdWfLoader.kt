/*
 * Loads ads for one slot as a waterfall: a high-priority group is tried first, then the normal
 * units, sorted by level, in batches of up to maxConcurrent. loadAsync starts the waterfall in one
 * task and returns a second task that polls for its end, up to the global timeout. For each unit,
 * doGroupJobs either takes a pre-stored ad from AdCache or launches a channel load. Results from
 * both paths go into a shared finish list that the group's wait condition inspects. loadStatusMap
 * marks units in flight so a later waterfall skips them, and until updateSlotInfo runs both groups
 * are empty, so a waterfall returns null at once.
 */
package com.cydelor.plutussdk.loader

import android.os.Bundle
import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.awaitOrNull
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.log.PlutusLogger
import com.cydelor.plutussdk.manager.AdChannelManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

@Suppress("SpellCheckingInspection")
internal class AdWfLoader(
    context: AdContext,
    chlManager: AdChannelManager,
    adCache: AdCache
) : AdLoader(context, chlManager, adCache) {

    override val type = Type.Wf
    /**
     * Built from slotInfo.highUnits by updateSlotInfo, and every usable unit here is loaded in
     * parallel before any normal unit.
     */
    private var firstGroup: List<AdLoadParam> = mutableListOf()
    /**
     * Built from slotInfo.normalUnits (at most 1000 of them) by updateSlotInfo, then sorted by
     * level and batched in doWaterfall.
     */
    private var secondGroup: List<AdLoadParam> = mutableListOf()
    /**
     * True while a channel load for the param is in flight, false once it finished or was served
     * from the pre-store. A missing key counts as not loading. It is shared by overlapping
     * waterfalls and by load callbacks, hence the concurrent map.
     */
    private val loadStatusMap = ConcurrentHashMap<AdLoadParam, Boolean>()

    /**
     * The params in disableFilter are skipped for this run. The returned Deferred yields success
     * after polling finish for up to globalTimeout, so a waterfall still running at 60 s reports
     * false while its task keeps going. The three locals are plain captured vars written by the
     * launched task and read by the async one.
     */
    override fun loadAsync(disableFilter: List<AdLoadParam>): Deferred<Boolean?> {
        var success = false
        var finish = false
        var finishAd: AdUnit? = null
        context.launchTask {
            val requestId = generateRequestId()
            val start = System.currentTimeMillis()
            finishAd = doWaterfall(requestId, disableFilter)
            success = finishAd != null
            finish = true
            reportWaterfallDepth(requestId, start, finishAd)
        }
        return context.asyncTask {
            // cost is the real elapsed time summed around 100 ms delays, so it can slightly exceed
            // 60000 before the loop stops.
            val cost = waitTime(globalTimeout) { finish }
            context.logger.logInfo(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type] load finish, success: $success, cost: $cost"
            )
            success
        }
    }

    override fun updateSlotInfo(info: AdSlotInfo) {
        slotInfo = info
        // Each high unit is converted with this loader's type, keeping slotInfo order.
        firstGroup = mutableListOf<AdLoadParam>().run {
            slotInfo.highUnits.forEach {
                add(it.convert(type))
            }
            this
        }
        secondGroup = mutableListOf<AdLoadParam>().run {
            val normalUnits = slotInfo.normalUnits
            // Caps the normal list, e.g. 1500 normal units gives only the first 1000 converted
            // params.
            val normalLimit = if (normalUnits.size > 1000) {
                1000
            } else {
                normalUnits.size
            }
            for (i in 0 until normalLimit) {
                add(normalUnits[i].convert(type))
            }
            this
        }
    }

    private suspend fun doWaterfall(
        requestId: String,
        disableFilter: List<AdLoadParam>,
    ): AdUnit? {
        // Keeps a param only if it is not in disableFilter and not already loading; loading ones
        // are logged and left out.
        val firstGroupList = ArrayList<AdLoadParam>().apply {
            for (p in firstGroup) {
                val isLoading = loadStatusMap[p] ?: false
                if (isLoading) {
                    context.logger.logInfo(
                        TAG,
                        level = PlutusLogger.levelLow,
                        slotId,
                        "[$EVENT_TYPE][$type] ad is loading, group 1, $p"
                    )
                }
                if (p !in disableFilter && !isLoading) {
                    add(p)
                }
            }
        }
        val secondGroupList = ArrayList<AdLoadParam>().apply {
            for (p in secondGroup) {
                val isLoading = loadStatusMap[p] ?: false
                if (isLoading) {
                    context.logger.logInfo(
                        TAG,
                        level = PlutusLogger.levelLow,
                        slotId,
                        "[$EVENT_TYPE][$type] ad is loading, group ${p.level}, $p"
                    )
                }
                if (p !in disableFilter && !isLoading) {
                    add(p)
                }
            }
        }

        // sortedBy is stable, so units with equal level keep their slotInfo order.
        val normalGroups = secondGroupList.sortedBy { it.level }.toMutableList()

        // Nothing left to try after filtering, so no ad and no waiting.
        if (firstGroupList.isEmpty() && normalGroups.isEmpty()) {
            return null
        }
        // first group
        filterByMaxCachePrice(firstGroupList, adCache.getMaxPrice())

        var totalCost = 0L
        val groupLevel = 1
        context.logger.logInfo(
            TAG,
            level = PlutusLogger.levelLow,
            slotId,
            "[$EVENT_TYPE][$type] first group start***************************"
        )
        val firstStart = System.currentTimeMillis()
        val firstGroupFinishList = CopyOnWriteArrayList<AdUnit>()

        // With no usable first-group unit the waterfall still waits the full jobTimeout (10 s)
        // before normal groups start, and that time counts toward totalCost.
        val cost = if (firstGroupList.isEmpty()) {
            delay(jobTimeout)
            jobTimeout
        } else {
            doGroupJobs(
                groupLevel, requestId, firstStart, firstGroupList, firstGroupFinishList
            ) {
                // The first group waits until every unit has reported, success or failure, or
                // until jobTimeout; an early success does not end the wait.
                firstGroupFinishList.size >= firstGroupList.size
            }
        }

        context.logger.logInfo(
            TAG,
            level = PlutusLogger.levelLow,
            slotId,
            "[$EVENT_TYPE][$type] first group cost:$cost, finish job count: ${firstGroupFinishList.size}, cost:$cost"
        )
        totalCost += cost
        // Picks the first successful ad in finish order, i.e. whichever loaded earliest, not the
        // highest-priority unit.
        val firstFinishAd = firstGroupFinishList.toList().filter { it.adType != AdType.NONE }.firstOrNull()
        if (firstFinishAd != null) {
            return firstFinishAd
        }
        // Filtering happens again here because the first group may have pushed ads that raised the
        // cache's max price.
        filterByMaxCachePrice(normalGroups, adCache.getMaxPrice())
        if (normalGroups.isEmpty()) {
            context.logger.logInfo(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type] no normal group"
            )
            return null
        }

        // Forced to at least 1 because chunked(0) throws.
        val maxConcurrent = maxOf(1, slotInfo.maxConcurrent)
        context.logger.logInfo(
            TAG,
            level = PlutusLogger.levelLow,
            slotId,
            "[$EVENT_TYPE][$type] normal group maxConcurrent: $maxConcurrent"
        )
        // Batches run one after another, e.g. 7 units with maxConcurrent 3 give batches of 3, 3
        // and 1 at group levels 2, 3 and 4.
        for ((index, group) in normalGroups.chunked(maxConcurrent).withIndex()) {
            var hasAd: AdUnit? = null
            val groupLevel = 2 + index
            val finishList = CopyOnWriteArrayList<AdUnit>()
            context.logger.logInfo(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type] normal group $groupLevel start***************************"
            )
            val groupCost = doGroupJobs(groupLevel, requestId, firstStart, group, finishList) {
                // Unlike the first group, a normal batch stops waiting as soon as any unit returns
                // an ad, or once all of them have reported.
                finishList.size >= group.size || finishList.toList().any { it.adType != AdType.NONE }
            }
            context.logger.logInfo(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type] normal group $groupLevel cost:$groupCost, finish job count: ${finishList.size}"
            )
            totalCost += groupCost
            hasAd = finishList.toList().filter { it.adType != AdType.NONE }.firstOrNull()
            hasAd?.let {
                return hasAd
            }
            // totalCost sums the waited time of each group. If every group times out at 10 s, the
            // first group plus five batches reach 60 s and the waterfall stops there. Loads
            // launched in earlier batches keep running and may still push ads into the cache
            // later.
            if (totalCost >= globalTimeout) {
                return null
            }
        }
        return null
    }

    // polls the predicate every 100ms until it is true or the timeout is reached
    private suspend fun waitTime(timeout: Long, predicate: () -> Boolean): Long {
        // Returns 0 without delaying when the predicate is already true.
        var cost = 0L
        while (!predicate() && cost < timeout) {
            val start = System.currentTimeMillis()
            delay(100L)
            cost += System.currentTimeMillis() - start
        }
        return cost
    }

    /**
     * Runs the polling inside a separate async task awaited through awaitOrNull, and returns the
     * cost that task recorded.
     */
    private suspend fun waitTimeout(timeout: Long, predicate: () -> Boolean): Long {
        var cost = 0L
        awaitOrNull(context.asyncTask {
            cost = waitTime(timeout, predicate)
            cost
        })
        return cost
    }

    /**
     * Among Max-channel params whose ecpm is below maxCachePrice, keeps the first in list order
     * and removes the rest. Non-Max params and Max params at or above the price are untouched.
     * Example: price 5.0 with Max ecpm 4, 3, 6 keeps 4, removes 3 and keeps 6. The list is changed
     * in place.
     */
    private fun filterByMaxCachePrice(
        list: MutableList<AdLoadParam>,
        maxCachePrice: Double
    ) {
        val removeList = ArrayList<AdLoadParam>()
        var first = false
        for (param in list) {
            if (param.chlType == AdChannelType.Max && param.ecpm < maxCachePrice) {
                if (!first) {
                    first = true
                    LogUtil.debug(
                        TAG,
                        "the first max param ecpm lower maxCachePrice " +
                                "$maxCachePrice, $param"
                    )
                } else {
                    // only the first Max param below the cache price is kept
                    removeList.add(param)
                    LogUtil.debug(
                        TAG,
                        "max param ecpm lower maxCachePrice $maxCachePrice, " +
                                "ignore, $param"
                    )
                }
            }
        }
        list.removeAll(removeList)
    }

    /**
     * A pre-stored ad ends the work for that unit at once (status 2). Otherwise the unit is marked
     * loading and a channel load is launched (status 1), whose callback may run on another thread,
     * so finishList must tolerate concurrent appends. Returns the time waited for condition,
     * bounded by jobTimeout.
     */
    private suspend fun doGroupJobs(
        groupLevel: Int,
        requestId: String,
        start: Long,
        paramGroup: List<AdLoadParam>,
        finishList: MutableList<AdUnit>,
        condition: () -> Boolean
    ): Long {
        for (param in paramGroup) {
            val storeAd = adCache.takePreStoreAd(param)
            if (storeAd != null) {
                context.logger.logWarn(
                    TAG,
                    level = PlutusLogger.levelLow,
                    slotId,
                    "[$EVENT_TYPE][$type] preStoreCache has ad, $param"
                )
                // A NONE result is still added to finishList so that it counts toward the group's
                // completion.
                if (storeAd.adType != AdType.NONE) {
                    adCache.pushAd(storeAd)
                }
                loadStatusMap[param] = false
                finishList.add(storeAd)
                reportLoadResult(requestId, start, 2, param, storeAd)
                continue
            }
            // Marked before launching so that a waterfall starting meanwhile skips this unit.
            loadStatusMap[param] = true
            context.launchTask {
                prepareChannelForLoad(param)
                context.logger.logWarn(
                    TAG,
                    level = PlutusLogger.levelLow,
                    slotId,
                    "[$EVENT_TYPE][$type] load ad start, $param"
                )
                val channel = chlManager.getChannel(param.chlType)
                channel.loadAd(param) { adUnit -> // on finish
                    if (adUnit.adType != AdType.NONE) {
                        adCache.pushAd(adUnit)
                    }
                    loadStatusMap[param] = false
                    finishList.add(adUnit)
                    reportLoadResult(requestId, start, 1, param, adUnit)
                }
            }
        }
        return waitTimeout(jobTimeout, condition)
    }

    /**
     * Resets the param's extras and copies in the channelListener entries before each load. For
     * Max units, the floor price is raised to the cache's max price when ecpm is below it;
     * otherwise it is set to ecpm plus a random 0.01 to 0.20. For example, ecpm 2.0 gives a floor
     * between 2.01 and 2.20.
     */
    private fun prepareChannelForLoad(param: AdLoadParam) {
        param.clear()
        channelListener?.let {
            param.putAll(it)
        }
        if (param.chlType == AdChannelType.Max) {
            val maxPrice = adCache.getMaxPrice()
            if (param.ecpm < maxPrice) {
                param.withFloorPrice(maxPrice)
                context.logger.logDebug(
                    TAG,
                    level = PlutusLogger.levelLow,
                    slotId,
                    "[$EVENT_TYPE][$type] load ad max, maxCachePrice: $maxPrice, $param"
                )
            } else {
                val newFloorPrice =
                    param.ecpm + (Math.random() * 0.19 + 0.01)
                param.withFloorPrice(newFloorPrice)
                context.logger.logDebug(
                    TAG,
                    level = PlutusLogger.levelLow,
                    slotId,
                    "[$EVENT_TYPE][$type] load ad max, maxCachePrice: $maxPrice, " +
                            "floorPrice $newFloorPrice, $param"
                )
            }
        }
    }

    /**
     * start is the waterfall's first-group start for every group, so the cost of later batches
     * includes the time already spent on earlier groups. Failures are reported with status 0 and
     * no sub-channel.
     */
    private fun reportLoadResult(
        requestId: String,
        start: Long,
        status: Int,
        param: AdLoadParam,
        adUnit: AdUnit
    ) {
        val end = System.currentTimeMillis()
        val cost = end - start
        if (adUnit.adType == AdType.NONE) {
            context.logger.logError(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type] load ad failure, cost: $cost, $param, ${adUnit.error}"
            )
            reportUnitLatency(requestId, cost, 0, null, param)
        } else {
            context.logger.logWarn(
                TAG,
                level = PlutusLogger.levelLow,
                slotId,
                "[$EVENT_TYPE][$type][${adUnit.channelType}-${adUnit.subChannelName}] load ad success, " +
                        "cost: $cost, from: $status, $param"
            )
            reportUnitLatency(requestId, cost, status, adUnit.subChannelName, param)
        }
    }

    /**
     * depth is the winning param's level, or -1 with a null adn when no ad was found. The event is
     * sent once per waterfall via trackEventOnce.
     */
    private fun reportWaterfallDepth(
        requestId: String,
        start: Long,
        adUnit: AdUnit?
    ) {
        // waterfall_depth {adid, adn, depth, time}
        val end = System.currentTimeMillis()
        val timeCost = end - start
        val adNetwork = adUnit?.let {
            if (TextUtils.isEmpty(it.subChannelName)) {
                "${it.channelType.value}"
            } else {
                "${it.channelType.value}-${it.subChannelName}"
            }
        }
        // The level comes from the param the ad unit carries, so a first-group win reports that
        // param's level rather than the groupLevel used in logs.
        val depth = adUnit?.param?.level ?: -1
        val bundle = Bundle().also {
            it.putString("adid", slotInfo.slotId.toString())
            it.putString("adn", adNetwork)
            it.putInt("depth", depth)
            it.putLong("time", timeCost)
        }
        val event = AnalyticsEvent.Factory.createWithParams(
            "waterfall_depth",
            bundle
        )
        context.trackEventOnce(event)
    }

    /**
     * Only latencies from 1 ms up to 59999 ms are reported, so a 0 ms pre-store hit or a 60 s load
     * produces no event. adn is the channel value with "-subChannelName" appended when a
     * sub-channel name is present.
     */
    protected fun reportUnitLatency(
        requestId: String,
        latency: Long,
        status: Int,
        subChannelName: String?,
        param: AdLoadParam
    ) {
        // unit request latency adid adn time ad_type
        // request_id status unit_id
        if (latency in 1..<60_000) {
            val bundle = Bundle().also {
                val adn = StringBuilder().also { builder ->
                    builder.append(param.chlType.value)
                    val type = if (TextUtils.isEmpty(subChannelName)) {
                        ""
                    } else {
                        "-$subChannelName"
                    }
                    builder.append(type)

                }.toString()
                it.putString("adn", adn)
                it.putLong("time", latency)
                it.putString("ad_type", param.adType.value)
                it.putString("request_id", requestId)
                it.putInt("status", status)
                it.putString("unitID", param.adUnitId)
                it.putString("adid", slotInfo.slotId.toString())
            }
            val event = AnalyticsEvent.Factory.createWithParams(
                "waterfall_unit_latency",
                bundle
            )
            context.trackEventOnce(event)
            LogUtil.info(TAG, "unit latency bundle: $bundle")
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdWfLoader"
        private const val EVENT_TYPE = "AdLoad"
        /**
         * jobTimeout bounds the wait for each group, while globalTimeout bounds both the summed
         * group waits and the wait in loadAsync.
         */
        private const val jobTimeout = 10 * 1000L
        private const val globalTimeout = 60 * 1000L
    }

}
