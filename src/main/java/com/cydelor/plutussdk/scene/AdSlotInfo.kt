/*
 * Turns an AdSlotBean into slot settings plus three lists of channel unit infos. Each non-None
 * channel enabled in sdkConfig contributes every ecpm entry: to highUnits when ifConcurrency is 1,
 * to normalUnits otherwise. Each enabled bid channel with a non-empty ecpm list contributes only
 * its first entry to bidUnits. The high and normal lists are then sorted by descending ecpm, and
 * only normal units are given levels.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdChannelTypes
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.common.toAdType
import com.cydelor.plutussdk.config.AdEcpmBean
import com.cydelor.plutussdk.config.AdSlotBean

/**
 * adType and loadLimit are resolved by the caller; every other setting is copied from the bean.
 */
class AdSlotInfo(
    private val context: AdContext,
    val adType: AdType,
    val loadLimit: Int,
    slotBean: AdSlotBean
) {
    val slotId = slotBean.slotId
    private val slotName = slotBean.slotName
    val groupType = slotBean.groupType
    private val appName = slotBean.appName
    val inventory = slotBean.inventory
    val maxConcurrent = slotBean.maxConcurrent
    private val timeout = slotBean.timeOut
    val retryTime = slotBean.retryTime
    val retryCount = slotBean.retryCount
    val displayInterval = slotBean.displayInterval
    /**
     * Filled once during init and publicly mutable afterwards.
     */
    val bidUnits = ArrayList<AdChlInfo>()
    val highUnits = ArrayList<AdChlInfo>()
    val normalUnits = ArrayList<AdChlInfo>()

    init {
        loadUnits(slotBean)
    }

    private fun loadUnits(bean: AdSlotBean) {
        for (channel in bean.channels) {
            val type = AdChannelTypes.fromChannelType(channel.channelType)
            val enabled = context.sdkConfig.channelTypes.contains(type)
            // A channel is skipped when its type is None or missing from sdkConfig.channelTypes.
            if (type == AdChannelType.None || enabled.not()) {
                LogUtil.warn(TAG, "inValid channel type: ${type.value}")
                continue
            }
            channel.ecpmList.forEach {
                val unit = createUnit(type, it)
                if (unit.ifConcurrency == 1) {
                    highUnits.add(unit)
                } else {
                    normalUnits.add(unit)
                }
            }
        }
        for (bidChannel in bean.bidChannels) {
            // Bid channels with no ecpm entries are skipped before their type is checked.
            if (bidChannel.ecpmList.isNotEmpty()) {
                val type = AdChannelTypes.fromChannelType(bidChannel.channelType)
                val enabled = context.sdkConfig.channelTypes.contains(type)
                if (type == AdChannelType.None || enabled.not()) {
                    LogUtil.warn(TAG, "inValid bid channel type: ${type.value}")
                    continue
                }
                // Only the first ecpm entry of a bid channel is used.
                bidUnits.add(createUnit(type, bidChannel.ecpmList[0]))
            }
        }

        if (highUnits.size > 1) {
            highUnits.sortWith(compareByDescending { it.ecpmValue })
        }
        // Levels follow the sorted order. Normal ecpms 1.0, 3.0, 2.0 sort to 3.0, 2.0, 1.0 and get
        // levels 2, 3, 4.
        if (normalUnits.size > 1) {
            normalUnits.sortWith(compareByDescending { it.ecpmValue })
        }
        // Normal units get levels starting at 2
        normalUnits.forEachIndexed { index, unit ->
            unit.level = index + 2
        }
    }

    /**
     * The unit's own ad type comes from the ecpm entry, falling back to the slot's adType when
     * that entry resolves to NONE.
     */
    private fun createUnit(channelType: AdChannelType, ecpm: AdEcpmBean) =
        AdChlInfo(
            slotId,
            channelType,
            adType,
            ecpm.adType.toAdType().let { if (it != AdType.NONE) it else adType },
            ecpm.adUnitId,
            ecpm.value,
            ecpm.ifConcurrency
        )

    companion object {
        private const val TAG = "[Plutus]AdSlotInfo"
    }
}
