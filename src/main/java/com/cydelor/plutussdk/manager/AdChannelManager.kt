/*
 * Keeps at most one ad channel per channel type in a concurrent map. Channels are built from
 * app-id entries only for types the SDK config allows, and lookups of absent types get a
 * placeholder channel.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.chlImpl.NoneAdChannel
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdChannelTypes
import com.cydelor.plutussdk.config.AdAppIdBean
import java.util.concurrent.ConcurrentHashMap

class AdChannelManager(
    private val context: AdContext
) {

    private val channelMap = ConcurrentHashMap<AdChannelType, AdChannel>()

    /**
     * A type with no registered channel gets a new NoneAdChannel on every call, and it is never
     * stored in the map.
     */
    fun getChannel(type: AdChannelType) = channelMap[type] ?: NoneAdChannel(context)

    fun initChannels(appIds: List<AdAppIdBean>) {
        val existTypes = channelMap.keys
        appIds.forEach { bean ->
            val type = AdChannelTypes.fromString(bean.channelType)
            // existTypes is a live view of the map's keys, so a type already registered, or
            // repeated later in appIds, keeps its first channel.
            if (!existTypes.contains(type) && context.sdkConfig.channelTypes.contains(type)) {
                channelMap[type] = AdChannel.create(context, type, bean.appId)
            }
        }
    }

}
