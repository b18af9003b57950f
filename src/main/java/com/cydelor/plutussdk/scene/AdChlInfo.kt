/*
 * Holds one channel fill unit bound to an ad slot: the slot's and the channel's ad types, the unit
 * id, its bid eCPM and a concurrency flag. Only level can change after construction.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

class AdChlInfo(
    val slotId: Int, val channelType: AdChannelType, val slotAdType: AdType, //adslot广告类型-type
    val chlAdType: AdType, //渠道广告类型-type
    val adUnitId: String, //渠道唯一id
    val ecpmValue: Double, //当前填充单元的出价
    val ifConcurrency: Int //并发标志
) {
    var level:Int = 1

    override fun toString(): String {
        // Ad types are printed by their value field, not by enum name.
        return "AdChlInfo(slotId=$slotId, channelType=$channelType, slotAdType=${slotAdType.value}, chlAdType=${chlAdType.value}, adUnitId='$adUnitId', ecpmValue=$ecpmValue, ifConcurrency=$ifConcurrency, level=$level)"
    }
}
