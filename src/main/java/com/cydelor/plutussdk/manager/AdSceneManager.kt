/*
 * Keeps the slot and scene registries built from an AdConfig, and re-requests ads for slots that
 * are empty when the app returns to the foreground. updateConfig first initialises channels, then
 * reuses or creates an AdSlot for each valid slot id and rebuilds the scene map from the scenes
 * whose slot exists. getScene falls back to AdSceneNone for unknown ids. onForegroundChanged skips
 * the first start; otherwise it runs the expiry pass, which reloads slots two at a time.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.common.toAdType
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.scene.AdSceneImpl
import com.cydelor.plutussdk.scene.AdSceneNone
import com.cydelor.plutussdk.scene.AdSlot
import com.cydelor.plutussdk.scene.AdSlotInfo
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentHashMap

internal class AdSceneManager(
    private val context: AdContext
) {

    /**
     * Keyed by scene id, and replaced as a whole each time scene or slot data is applied.
     */
    private val sceneMap = ConcurrentHashMap<String, AdScene>()
    /**
     * Keyed by slot id. Entries are added here but never removed, so slots from earlier configs
     * stay registered.
     */
    private val slotMap = ConcurrentHashMap<Int, AdSlot>()
    private val chlManager = AdChannelManager(context)

    private fun clearInvalidAds() {
        LogUtil.error(TAG, "AppToForeground, clearInvalidAds and reload")
        val needPreloadSlots = mutableListOf<AdSlot>()
        // When tryLoadAd returns true, the slot is left alone. A slot that fails it but still
        // holds loaded ads is also skipped. Only slots with zero loaded ads are queued for reload
        // and reported once as expired.
        slotMap.values.forEach { slot ->
            if (slot.tryLoadAd()) {
                // nothing
            } else if (slot.getLoadedCount() == 0) {
                needPreloadSlots.add(slot)
                context.trackEventOnce(
                    AnalyticsEvent.Factory.createWithKeyValue(
                        "ad_foreground_expired",
                        "placementId",
                        slot.slotId.toString()
                    )
                )
                LogUtil.error(TAG, "adSlot ${slot.slotId} expiry, need reLoad")
            }
        }
        if (needPreloadSlots.isEmpty()) {
            LogUtil.error(TAG, "AppToForeground, clearInvalidAds, no slot need reload")
            return
        }
        // Sorting by id and chunking by two gives stable batches: slots 7, 3 and 9 become [3, 7]
        // and [9].
        needPreloadSlots.sortBy { it.slotId }
        val slotGroup = needPreloadSlots.chunked(2)
        context.launchTask {
            slotGroup.forEachIndexed { index, slots ->
                val delayMs = if (index == 0) 0L else 5 * 1000L
                // Delays run in sequence inside one task, so batch n starts about 5·n seconds
                // after the first. With three batches, the requests go out at about 0, 5 and 10 s.
                delay(delayMs)
                slots.forEach { it.requestAd() }
            }
        }
    }

    private fun initChannels(adConfig: AdConfig) {
        // Channels are only initialised when the config carries slot data.
        if (adConfig.slotLoaded) {
            chlManager.initChannels(adConfig.appIds)
        }
    }

    private fun applyConfig(adConfig: AdConfig) {
        if (adConfig.slotLoaded) {
            adConfig.slots.forEach {
                val adType = it.adType.toAdType()
                if (adType != AdType.NONE) {
                    // An existing slot is reused and reconfigured rather than replaced, so it
                    // keeps its state across config updates.
                    var slot = slotMap[it.slotId]
                    if (slot == null) {
                        slot = AdSlot(context, chlManager)
                        slotMap[it.slotId] = slot
                    }
                    // The load limit comes from the per-type limits in sdkConfig, and is 5 when
                    // the type is not listed.
                    val loadLimit = context.sdkConfig.adTypeLimits[adType] ?: 5
                    slot.configure(AdSlotInfo(context, adType, loadLimit, it))
                } else {
                    LogUtil.error(TAG, "invalid adSlot info, id: ${it.slotId}")
                    // A slot with an unresolvable type is skipped, and it is reported only when
                    // null types are not allowed.
                    if (!context.sdkConfig.isNullTypeAllowed) {
                        context.trackInfo("PlutusException: placement type is null.")
                    }
                }
            }
        }
        if (adConfig.sceneLoaded || adConfig.slotLoaded) {
            // Scenes whose slot id is not in slotMap are dropped. A nonzero status is passed as
            // true.
            val tmpMap = mutableMapOf<String, AdScene>()
            adConfig.scenes.forEach {
                val slot = slotMap[it.slotId]
                if (slot != null) {
                    tmpMap[it.sceneId] = AdSceneImpl(context, it.sceneId, slot, it.status != 0)
                }
            }
            sceneMap.clear()
            sceneMap.putAll(tmpMap)
        }
    }

    /**
     * Unknown ids never yield null: each call builds a new AdSceneNone.
     */
    fun getScene(sceneId: String): AdScene = sceneMap[sceneId] ?: AdSceneNone(context, sceneId)

    fun updateConfig(adConfig: AdConfig) {
        // Channels are initialised before slots are configured, because new slots are created with
        // this same chlManager.
        initChannels(adConfig)
        applyConfig(adConfig)
    }

    fun onForegroundChanged(isFirstStart: Boolean) {
        // The first start skips the expiry check.
        if (isFirstStart) return
        clearInvalidAds()
    }

    fun onCleanup() {
    }

    companion object {
        private const val TAG = "[Plutus]AdSceneManager"
    }
}
