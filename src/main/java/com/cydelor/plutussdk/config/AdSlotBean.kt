/*
 * Holds one ad slot's settings as read-only values, plus two channel lists: channels, printed
 * under the wfChannels heading, and bidChannels, printed under biddingChannels. The toString
 * override turns all of this into a multi-line text dump. It writes the slot-level fields first,
 * then one line for each ecpm entry of each channel.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep

@Keep
data class AdSlotBean(
    // 广告位ID
    val slotId: Int,
    // 广告位名称
    val slotName: String,
    // 广告类型
    val adType: String,
    // 广告投放分组类型
    val groupType: Int,
    // 广告渠道app名称
    val appName: String,
    // 广告库存数量
    val inventory: Int,
    // 广告最大并发数
    val maxConcurrent: Int,
    // 广告超时时间
    val timeOut: Int,
    // 广告重试次数
    val retryTime: Int,
    // 广告重试请求次数
    val retryCount: Int,
    // 广告渲染间隔
    val displayInterval: Int,
    // 广告渲染时间段
    val displayLimit: String,
    // 竞价广告
    val bidChannels: List<AdChannelBean>,
    // 广告渠道商列表
    val channels: List<AdChannelBean>
) {

    /**
     * The heading reads AdSlotInfo rather than the class name, and the output is closed with a
     * single brace at the end.
     */
    override fun toString(): String = buildString {
        append("AdSlotInfo{\n")
        append(
            " slotId:$slotId,slotName:$slotName,adType:$adType,groupType:$groupType," +
                "\n"
        )
        append(
            " appName:$appName,inventory:$inventory,maxConcurrent:$maxConcurrent," +
                "timeOut:$timeOut,\n"
        )
        append(
            " retryTime:$retryTime,retryCount:$retryCount,displayInterval:$displayInterval," +
                "displayLimit:$displayLimit,\n"
        )

        append(" wfChannels:\n")
        // Each ecpm entry gets its own line, so a channel with three entries appears three times,
        // and one with an empty ecpmList does not appear.
        channels.forEach { channel ->
            channel.ecpmList.forEach { ecpm ->
                append(
                    "     channel:${channel.channelType},ecpm:${ecpm.value}," +
                        "ifConcurrency:${ecpm.ifConcurrency}," +
                        "adUnitId:${ecpm.adUnitId},\n"
                )
            }
        }
        // Bidding channels use the same line format, under their own heading.
        append(" biddingChannels:\n")
        bidChannels.forEach { channel ->
            channel.ecpmList.forEach { ecpm ->
                append(
                    "     channel:${channel.channelType},ecpm:${ecpm.value}," +
                        "ifConcurrency:${ecpm.ifConcurrency}," +
                        "adUnitId:${ecpm.adUnitId},\n"
                )
            }
        }
        append("}")
    }
}
