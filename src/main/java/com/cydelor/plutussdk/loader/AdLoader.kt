package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.manager.AdChannelManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import com.cydelor.plutussdk.util.AdSdkHelper
import kotlinx.coroutines.Deferred

/**
 * Base type of AdLoader.
 */
abstract class AdLoader(
    protected val context: AdContext,
    protected val chlManager: AdChannelManager,
    protected val adCache: AdCache
) {

    /**
     * Must be set through updateSlotInfo before slotId or generateRequestId is used, or lateinit
     * access throws.
     */
    protected lateinit var slotInfo: AdSlotInfo

    protected val slotId get() = slotInfo.slotId

    /**
     * Set channel listener.
     */
    var channelListener: AdParams? = null

    /**
     * Get the type of loader.
     */
    open val type: Type
        get() = Type.None

    /**
     * Generate an ONLY ID for this loading request.
     */
    protected fun generateRequestId(): String {
        // Slot id, current millis and a random 0–100 value are mixed so that requests made in the
        // same millisecond usually still hash differently.
        val signTxt = "${slotInfo.slotId}${System.currentTimeMillis()}${Math.random() * 100}"
        return AdSdkHelper.md5(signTxt)
    }

    /**
     * Load ad with asynchronous way.
     */
    abstract fun loadAsync(disableFilter: List<AdLoadParam>): Deferred<Boolean?>

    /**
     * Implementations rebuild the loadable channel list from the new slot info.
     */
    abstract fun updateSlotInfo(info: AdSlotInfo)

    companion object {

    }

    /**
     * Type Enum of AdLoader.
     */
    enum class Type(val value: String) {
        /**
         * Default type.
         */
        None("none"),

        /**
         * Bid(Bidding) type.
         */
        Bid("bidding"),

        /**
         * Load in the loading order.
         */
        Wf("waterfall"),

        /**
         * Preset price type.
         */
        PresetBid("presetBid");
    }
}
