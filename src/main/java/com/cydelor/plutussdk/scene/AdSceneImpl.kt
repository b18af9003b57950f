/*
 * Drives one ad scene on top of an AdSlot. Loading, readiness and auto-update calls go straight to
 * the slot. Showing is serialized through currentUnitId, so only one unit is shown at a time.
 * bidAd takes the slot's available unit; splash (SP) scenes route it through presentUnit, which
 * may launch a hosting activity and park the listener in pendingListeners, and other scenes go
 * straight to showAd. showAd passes each unit callback on the main thread to the direct and parked
 * listeners, and clears the current id and parked listener once the unit is no longer available.
 */
package com.cydelor.plutussdk.scene

import android.content.Intent
import android.os.Looper
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.activity.AdAppLogoActivity
import com.cydelor.plutussdk.activity.AdContainerActivity
import com.cydelor.plutussdk.activity.AdNativeSplashActivity
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.event.AnalyticsEvent

class AdSceneImpl(
    context: AdContext,
    id: String,
    private val adSlot: AdSlot,
    enabled: Boolean
) : AdScene(context, id, enabled) {
    companion object {
        private const val TAG = "[Plutus]AdScene"
    }

    init {
        adSlot.slotId
        adSlot.slotInfo
        adSlot.slotInfo.inventory
        adSlot.slotInfo.retryCount
        adSlot.slotInfo.displayInterval
        adSlot.slotInfo.highUnits.size
        adSlot.slotInfo.normalUnits.size
        adSlot.slotInfo.maxConcurrent
        adSlot.slotInfo.bidUnits.size

        // Binds the channel config registered under this scene id; nothing is bound when the id
        // has no config.
        context.sdkConfig.channelConfigs[id]?.let { adSlot.bindChannel(it) }
    }

    val adType : AdType = adSlot.adType

    //当前展示的广告UnitId
    private var currentUnitId = ""

    //广告展示回调集合
    private val pendingListeners = HashMap<String, UnitCallback?>()

    /**
     * Inverts the slot's result: returns true only when adSlot.tryLoadAd(force) returns false.
     */
    override fun tryLoad(force: Boolean): Boolean {
        return !adSlot.tryLoadAd(force)
    }

    override fun isReady(): Boolean {
        return adSlot.isReadyToShow()
    }

    /**
     * With a listener, a completion that arrives off the main thread is re-posted there, so
     * onResult runs on the main thread. Without one, the request is made with no callback.
     */
    override fun loadAd(listener: SceneCallback?) {
        if (listener != null) {
            adSlot.requestAd { success ->
                if (Thread.currentThread() != Looper.getMainLooper().thread) {
                    context.launchOnMain {
                        listener.onResult(this@AdSceneImpl, success)
                    }
                }else{
                    listener.onResult(this@AdSceneImpl, success)
                }
            }
        } else {
            adSlot.requestAd()
        }
    }

    override fun bidAd(param: AdShowParam, listener: UnitCallback?) {
        // A non-empty currentUnitId means a unit is still showing. A second bid is refused with a
        // FailedAdUnit of code 1000, and the showing unit is left untouched.
        if (currentUnitId.isNotEmpty()) {
            LogUtil.w(TAG, "warning! AdUnit $currentUnitId is now showing!")
            listener?.onUnit(this@AdSceneImpl, currentUnitId,
                FailedAdUnit(context, 1000, "adUnit is now showing"))
            return
        }

        // The id is claimed before showing so that overlapping bids hit the guard above.
        // presentUnit and showAd reset it to empty when the show fails or ends.
        currentUnitId = adSlot.getAvailableUnitId()

        // Splash scenes may need a hosting activity, so they take the presentUnit route; all other
        // types are shown in place.
        if (adType == AdType.SP) {
            presentUnit(currentUnitId, param, listener)
        } else {
            showAd(currentUnitId, param, listener)
        }
    }

    override fun showAd(
        unitId: String,
        param: AdShowParam,
        listener: UnitCallback?
    ) {
        LogUtil.d(TAG, "try to show AdUnitId:${currentUnitId}...")
        // Both branches do the same work. The callback is moved to the main thread first when the
        // slot calls back from another thread, so the listener calls and field updates here run on
        // the main thread.
        adSlot.showAdUnit(id, unitId, param) { adUnit ->
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                context.launchOnMain {
                    listener?.onUnit(this@AdSceneImpl, unitId, adUnit)
                    // A listener parked by presentUnit for an activity-hosted show also receives
                    // every update for its unit.
                    val pendingListener: UnitCallback? = pendingListeners[unitId]
                    if (pendingListener != null) {
                        pendingListener.onUnit(this@AdSceneImpl, unitId, adUnit)
                    }
                    // An unavailable unit ends the show. Clearing currentUnitId lets the next
                    // bidAd proceed, and dropping the parked listener stops further deliveries to
                    // it.
                    if (!adUnit.isAvailable()) {
                        LogUtil.d(TAG, "show end, AdUnitId:${currentUnitId}...")
                        currentUnitId = ""
                        pendingListeners.remove(unitId)
                    }
                }
            } else {
                listener?.onUnit(this@AdSceneImpl, unitId, adUnit)
                val pendingListener: UnitCallback? = pendingListeners[unitId]
                if (pendingListener != null) {
                    pendingListener.onUnit(this@AdSceneImpl, unitId, adUnit)
                }
                if (!adUnit.isAvailable()) {
                    LogUtil.d(TAG, "show end, AdUnit ${currentUnitId}...")
                    currentUnitId = ""
                    pendingListeners.remove(unitId)
                }
            }
        }
    }

    override fun pause() {
        adSlot.pauseAutoUpdate()
    }

    override fun resume() {
        adSlot.resumeAutoUpdate()
    }

    override fun destroy() {
        // Only a unit still marked as showing is closed. The id is cleared so a later bidAd is not
        // blocked.
        if (currentUnitId.isNotEmpty()) {
            LogUtil.d(TAG, "try to close AdUnit $currentUnitId...")
            adSlot.onClosed(currentUnitId)
            currentUnitId = ""
        }
    }

    override fun release() {//上报一次广告
        // The event name embeds the scene id, e.g. scene "home" gives "ad_position_home", and it
        // is handed to trackEventOnce.
        val trackEvent = String.format("ad_position_%s", id)
        val event = AnalyticsEvent.Factory.create(trackEvent)
        context.trackEventOnce(event)
    }

    //启动容器activity自动展示广告
    private fun presentUnit(unitId: String, param: AdShowParam, listener: UnitCallback?) {
        // A missing unit fails at once and clears currentUnitId, which bidAd set just before.
        var adUnit = adSlot.getUnit(unitId)
        if (adUnit == null) {
            currentUnitId=""
            listener?.onUnit(this@AdSceneImpl, unitId, FailedAdUnit(context, 1000, "adUnit is null"))
            return
        }

        val activity = context.lifecycleManager.getTopActivity()
        // This scene's channel config entries are copied into param before the branch, so keys
        // such as ShowAdIcon or ShowLogoActivity can come from config.
        context.sdkConfig.channelConfigs[id]?.let { param.putAll(it) }

        // Native units are hosted by AdNativeSplashActivity. The listener is parked under unitId
        // first so that showAd delivers this unit's updates to it. ShowAdIcon defaults to true,
        // and ActionViewClr is passed as an IntArray or null.
        if (adUnit.realAdType == AdType.NA) {
            if (activity != null) {
                pendingListeners[unitId] = listener
                val intent = Intent(activity, AdNativeSplashActivity::class.java)
                intent.putExtra("SceneId", id)
                intent.putExtra("UnitId", unitId)
                intent.putExtra("ShowAdIcon", param.getOrDefault("ShowAdIcon", true))
                intent.putExtra("ActionViewClr", param.get("ActionViewClr") as IntArray?)
                activity.startActivity(intent)
            } else {
                // Without a top activity nothing can host the ad. The unit is released back to the
                // slot, the guard is cleared and the listener gets a code 1000 failure; the other
                // activity branches repeat this.
                currentUnitId=""
                adSlot.releaseUnit(adUnit)
                listener?.onUnit(this@AdSceneImpl, unitId, FailedAdUnit(context, 1000, "activity is null"))
            }
        } else if (adUnit.realAdType == AdType.IS) {
            //isLogoActivity
            if (!param.getOrDefault("ShowLogoActivity", false)) {
                // Interstitial units are shown in place unless ShowLogoActivity is true, in which
                // case AdAppLogoActivity hosts them.
                showAd(currentUnitId, param, listener)
            } else {
                if (activity != null) {
                    pendingListeners[unitId] = listener
                    val intent = Intent(activity, AdAppLogoActivity::class.java)
                    intent.putExtra("SceneId", id)
                    intent.putExtra("UnitId", unitId)
                    // The background colour and resource accept any numeric value, e.g. a Long 5
                    // becomes Int 5, and default to 0 when absent. A non-numeric value throws
                    // ClassCastException on the cast.
                    intent.putExtra(
                        "SplashBgClr", (
                            param.getOrDefault(
                                "SplashBgClr",
                                0
                            ) as Number
                        ).toInt()
                    )
                    intent.putExtra(
                        "SplashBgRes", (
                            param.getOrDefault(
                                "SplashBgRes",
                                0
                            ) as Number
                        ).toInt()
                    )
                    activity.startActivity(intent)
                }else{
                    currentUnitId=""
                    adSlot.releaseUnit(adUnit)
                    listener?.onUnit(this@AdSceneImpl, unitId, FailedAdUnit(context, 1000, "activity is null"))
                }
            }
        } else {
            // For the remaining unit types, only the Mintegral and Topon channels need
            // AdContainerActivity; every other channel is shown in place.
            if (adUnit.channelType == AdChannelType.Mintegral || adUnit.channelType == AdChannelType.Topon) {
                if (activity != null) {
                    pendingListeners[unitId] = listener
                    val intent = Intent(activity, AdContainerActivity::class.java)
                    intent.putExtra("SceneId", id)
                    intent.putExtra("UnitId", unitId)
                    activity.startActivity(intent)
                } else {
                    currentUnitId=""
                    adSlot.releaseUnit(adUnit)
                    listener?.onUnit(this@AdSceneImpl, unitId, FailedAdUnit(context, 1000, "activity is null"))
                }
            } else {
                showAd(currentUnitId, param, listener)
            }
        }
    }
}
