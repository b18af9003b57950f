/*
 * Manages one ad slot. It keeps a cache of loaded ad units, asks AdLoadManager to fill that cache,
 * and queues callers that wait for a load until onLoadFinished delivers the result. Showing an ad
 * follows a fixed path: the destroyed check, unit id check and display interval gate, then merging
 * scene extras and adding a receipt price, then wiring a status listener that logs, records show
 * time and reports revenue. configure must run before anything that reads slotInfo, and every show
 * and request ends with another load to refill the cache.
 */
package com.cydelor.plutussdk.scene

import android.text.TextUtils
import androidx.core.os.bundleOf
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnit.Status.Clicked
import com.cydelor.plutussdk.channel.AdUnit.Status.Closed
import com.cydelor.plutussdk.channel.AdUnit.Status.Idle
import com.cydelor.plutussdk.channel.AdUnit.Status.RewardEnd
import com.cydelor.plutussdk.channel.AdUnit.Status.RewardStart
import com.cydelor.plutussdk.channel.AdUnit.Status.Rewarded
import com.cydelor.plutussdk.channel.AdUnit.Status.ShowFailed
import com.cydelor.plutussdk.channel.AdUnit.Status.Shown
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.common.AdTypeUtils
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.log.PlutusLogger
import com.cydelor.plutussdk.manager.AdChannelManager
import com.cydelor.plutussdk.manager.AdLoadListener
import com.cydelor.plutussdk.manager.AdLoadManager
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.concurrent.atomic.AtomicBoolean

class AdSlot(private val context: AdContext, chlManager: AdChannelManager) : AdLoadListener {
    /**
     * Lateinit, so slotId, adType, canShow and reportRevenue throw
     * UninitializedPropertyAccessException until configure has been called.
     */
    lateinit var slotInfo: AdSlotInfo
    /**
     * Checked at the start of the show, load and query methods so that they return a failure or
     * empty value at once.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Callers waiting for a load to finish; requestAd adds to it and onLoadFinished drains it,
     * both under lock.
     */
    private val pendingCallbacks = ArrayList<(Boolean) -> Unit>()
    private val lock = Any()
    private val unitPool = AdCache(context, true)
    private val loadManager = AdLoadManager(context, unitPool, chlManager)

    init {
        // Registers this slot so that the load manager reports each finished load to
        // onLoadFinished.
        loadManager.callback = this
    }

    private fun sendShowEvent(sceneId: String) {
        val eventId = "ad_show_${sceneId}"
        val event = AnalyticsEvent.Factory.create(eventId)
        context.trackEventOnce(event)
    }

    fun bindChannel(params: AdParams) {
        loadManager.updateChannel(params)
    }

    /**
     * Sets the cache's maximum inventory and passes the same info to the load manager, so both
     * work from one configuration.
     */
    fun configure(slotInfo: AdSlotInfo) {
        this.slotInfo = slotInfo
        unitPool.setMaxInventory(this.slotInfo.inventory)
        loadManager.setSlotInfo(this.slotInfo)
    }

    fun showAdUnit(
        sceneId: String,
        unitId: String,
        showParams: AdShowParam,
        callback: (AdUnit) -> Unit
    ) {
        // The checks run in a fixed order and each one fails with its own code: -1 for destroyed,
        // 1000 for an empty id (which also starts a refill), -1 when canShow refuses, and 900 when
        // the cache has no matching unit.
        if (destroyed.get()) {
            callback(FailedAdUnit(context, -1, "slot is destroyed"))
            return
        }

        if (unitId.isEmpty()) {
            callback(FailedAdUnit(context, 1000, "adUnit is null"))
            requestAd()
            return
        }

        if (!canShow()) {
            callback(FailedAdUnit(context, -1, "canShow false"))
            return
        }

        // Extras configured for this scene id are merged into the caller's show params, but only
        // when the config entry is an AdParams.
        val sceneExtras = context.sdkConfig.channelConfigs[sceneId]
        if (sceneExtras is AdParams) {
            showParams.putAll(sceneExtras)
        }

        val adUnit = unitPool.findShowingAd(unitId)
        if (adUnit == null) {
            callback(FailedAdUnit(context, 900, "not find ad, unitId:$unitId"))
            return
        }
        showParams.putValue("ReceiptPrice", calcReceiptPrice(adUnit))

        // The listener is set before show is called, so that no status from the show is missed.
        adUnit.statusListener = AdUnit.StatusListener { ad, status ->
            when (status) {
                Shown -> {
                    context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] Shown: $ad")
                    // Shown is the only status that stores the show time (which canShow uses),
                    // sends the one-time show event and reports revenue.
                    recordShowTime()
                    sendShowEvent(sceneId)
                    reportRevenue(sceneId, ad)
                }

                ShowFailed -> {
                    val adError = ad.getExtra("Error")
                    context.logger.logError("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] ShowFailed: $adError, ad:$ad")
                }

                Clicked -> context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] Clicked: $ad")

                RewardStart -> context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] RewardStart: $ad")

                Rewarded -> context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] Rewarded: $ad")

                RewardEnd -> context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] RewardEnd: $ad")

                Closed -> {
                    if (AdTypeUtils.isRewardType(ad.adType)) {
                        context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] Closed, isRewarded: ${ad.isRewarded()}, $ad")
                    } else {
                        context.logger.logDebug("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] Closed: $ad")
                    }
                }

                else -> {}
            }

            // Every status, handled or not, is passed on to the caller after it has been logged.
            callback(ad)

            // Once the unit reports it is no longer available, it is closed and destroyed in the
            // cache.
            if (!ad.isAvailable()) {
                unitPool.closeAd(ad)
                unitPool.destroyAd(ad)
            }
        }

        adUnit.show(showParams)

        // Starts a load to replace the unit that was just used.
        requestAd()
    }

    override fun onLoadFinished(success: Boolean) {
        // Each queued callback fires exactly once with the load result. The queue is taken and
        // emptied first, under the same lock that requestAd uses to add to it, so a callback that
        // asks again is queued for the next load.
        synchronized(lock) {
            val callbacks = ArrayList(pendingCallbacks)
            pendingCallbacks.clear()
            for (callback in callbacks) {
                callback(success)
            }
        }
    }

    fun canShow(): Boolean {
        if (destroyed.get()) {
            return false
        }
        // displayInterval is in seconds and is turned into milliseconds here. For example, 30
        // becomes 30000; with the last show 10000 ms ago, lately is 10000, which is below 30000,
        // so the method returns false and logs that 20000 ms remain.
        val intervalSecond = slotInfo.displayInterval * 1000
        if (intervalSecond <= 0) {
            return true
        }
        val lastTime = context.spManager.getLastShowTime(slotInfo.adType, slotInfo.slotId, -1)
        // A stored time below zero means no show has been recorded for this type and slot, so
        // showing is allowed.
        if (lastTime < 0) {
            return true
        }
        val lately: Long = System.currentTimeMillis() - lastTime
        if (lately < intervalSecond) {
            context.logger.logError("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[ShowAd] ${slotInfo.adType.value} canShow false, the display interval is not reached，still need: ${intervalSecond - lately}")
            return false;
        }

        return true;
    }

    fun getLoadedCount(): Int {
        return unitPool.clearInvalidAndCount()
    }

    fun onClosed(unitId: String) {
        if (destroyed.get()) {
            return
        }

        // Warns if a unit is closed while still Idle, then calls onPrepare on it either way.
        val adUnit = unitPool.findShowingAd(unitId)
        if (adUnit?.status == Idle) {
            context.logger.logError("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "Warning!, ad is not shown before closed!")
        }
        adUnit?.onPrepare()
    }

    /**
     * Returns an empty string when the slot is destroyed, when canShow refuses, or when the cache
     * returns no unit.
     */
    fun getAvailableUnitId(): String {
        if (destroyed.get()) {
            return ""
        }

        if (!canShow()) {
            return ""
        }

        val adUnit = unitPool.popAd()
        return adUnit?.adUnitId ?: ""
    }

    val slotId: Int
        get() = slotInfo.slotId

    /**
     * Revenue above 0.05 is reduced by a random amount in [0.01, 0.05): 0.10 gives a value in
     * (0.05, 0.09]. Revenue above 0.01 loses exactly 0.01, so 0.03 gives 0.02. Anything at or
     * below 0.01 gives 0.0.
     */
    private fun calcReceiptPrice(adUnit: AdUnit): Double {
        var receiptPrice = 0.0
        // 有收益时减去一个随机差额
        if (adUnit.revenue > 0.05) {
            val randomRange = (Math.random() * 0.04 + 0.01)
            receiptPrice = adUnit.revenue - randomRange
        } else if (adUnit.revenue > 0.01) {
            receiptPrice = adUnit.revenue - 0.01
        }
        return receiptPrice
    }

    val adType: AdType
        get() = slotInfo.adType

    fun getSlotLimit(): Int {
        return slotInfo.loadLimit;
    }

    fun tryLoadAd(forceToFill: Boolean = false): Boolean {
        if (destroyed.get()) {
            return true
        }
        return unitPool.isStoreEmpty(forceToFill)
    }

    // 是否可以展示本场景广告
    fun isReadyToShow(): Boolean {
        if (destroyed.get()) {
            return false
        }

        // 如果场景没有准备好，就开始一个请求预备起来
        if (unitPool.clearInvalidAndCount() == 0) {
            requestAd()
            return false
        }

        return canShow()
    }

    // 申请下一个广告，可以注册回调
    fun requestAd(callback: ((Boolean) -> Unit)? = null) {
        if (destroyed.get()) {
            callback?.invoke(false)
            return
        }

        // 如果缓存里有，直接回调
        val cnt = unitPool.clearInvalidAndCount()
        // When units are already cached the callback is answered at once and is not queued, yet
        // the load below still runs.
        if (cnt > 0) {
            callback?.invoke(true)
        }

        // 如果回调不为空，且广告是空的，附加回调到队列中，在loading结束后回调
        if (callback != null && cnt <= 0) {
            synchronized(lock) {
                pendingCallbacks.add(callback)
            }
        }

        // Runs on every path that is not destroyed, whether or not units are cached.
        loadManager.load()
    }

    fun pauseAutoUpdate() {
        // Only banner and MREC types react; other types leave the cache untouched.
        if (adType == AdType.BA || adType == AdType.MREC) {
            context.logger.logError("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] ${adType.value} autoUpdate paused")
            unitPool.setAllMuted(false)
        }
    }

    fun resumeAutoUpdate() {
        if (adType == AdType.BA || adType == AdType.MREC) {
            context.logger.logError("[Plutus]AdSlot", PlutusLogger.levelMid, slotId, "[showAd] ${adType.value} autoUpdate resumed")
            unitPool.setAllMuted(true)
        }
    }

    fun getUnit(unitId: String): AdUnit? {
        return unitPool.findShowingAd(unitId)
    }

    fun releaseUnit(unit: AdUnit) {
        unitPool.pushAd(unit)
    }

    private fun recordShowTime() {
        val nowTime = System.currentTimeMillis()
        context.spManager.setLastShowTime(slotInfo.adType,slotInfo.slotId, nowTime)
    }

    /**
     * The first event sends revenue as a number: revenue / 1000, rounded half-up to 6 places, so
     * 2.5 becomes 0.0025. adn is the channel value, followed by "-" and the sub-channel name when
     * that name is not empty.
     */
    private fun reportRevenue(sceneId: String, unit: AdUnit) {
        if (!context.sdkConfig.isRevenueReportEnabled) {
            return
        }
        // 收集收益上报
        val bigDecimal =
            BigDecimal.valueOf(unit.revenue / 1000.0).setScale(6, BigDecimal.ROUND_HALF_UP)
        val adn =
            unit.channelType.value + (if (TextUtils.isEmpty(unit.subChannelName)) "" else "-" + unit.subChannelName)

        val data = bundleOf(
            "adFormat" to unit.adType.value,
            "revenue" to bigDecimal.toDouble(),
            "adn" to adn,
            "unitID" to unit.adUnitId,
            "sceneId" to sceneId,
            "adid" to slotInfo.slotId.toString(),
            "group" to slotInfo.groupType.toString(),
            "ruletype" to context.userInfoManager.getUserState().toString(),

            "currency" to "USD",
            "value" to bigDecimal.toDouble()
        )
        // The pattern keeps up to 12 decimals without trailing zeros, so 0.0025 is written as the
        // string "0.0025".
        val decimalFormat = DecimalFormat("0.############")
        val formattedRevenue = decimalFormat.format(bigDecimal.toDouble())

        val event = AnalyticsEvent.Factory.createWithParams("Ad_Impression_Revenue", data)
        // This first event is flagged and sent through trackEventOnce; the string copy below is
        // sent through trackEvent.
        event.flagged = true

        context.trackEventOnce(event)

        // 同一事件再以格式化后的字符串上报一份
        val event2 = AnalyticsEvent.Factory.create("Ad_Impression_Revenue")
        event2.extras = hashMapOf(
            "adFormat" to unit.adType.value,
            "revenue" to formattedRevenue,
            "adn" to adn,
            "unitID" to unit.adUnitId,
            "sceneId" to sceneId,
            "adid" to slotInfo.slotId.toString(),
            "group" to slotInfo.groupType.toString(),
            "ruletype" to context.userInfoManager.getUserState().toString(),

            "currency" to "USD",
            "value" to formattedRevenue
        )

        context.trackEvent(event2)
    }

    companion object
}
