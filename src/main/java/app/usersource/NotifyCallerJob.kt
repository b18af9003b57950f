/*
 * Sends one user_tracker event carrying the resolved channel's ids after a one-second delay; a
 * null channel sends nothing.
 */
package app.usersource

import app.log.DebugGate
import app.log.Loggers
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceSdk
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.EventBean
import kotlinx.coroutines.delay

suspend fun notifyCaller(channel: ChannelAttributionBean?) {
    // The wait suspends the calling coroutine, so nothing is read from channel until it ends.
    delay(1000L)
    if (channel != null) {
        // Only non-null fields are added, under renamed keys: campaign to campaign_id, channel to
        // channel_id, adgroup to group_id, adid to res_id; LinkedHashMap keeps that order.
        val properties: MutableMap<String, String> = LinkedHashMap()
        val campaignId = channel.campaign
        if (campaignId != null) {
            properties["campaign_id"] = campaignId
        }
        val channelId = channel.channel
        if (channelId != null) {
            properties["channel_id"] = channelId
        }
        val adGroupId = channel.adgroup
        if (adGroupId != null) {
            properties["group_id"] = adGroupId
        }
        val resId = channel.adid
        if (resId != null) {
            properties["res_id"] = resId
        }
        val log = if (DebugGate.isEnabled(TrafficSourceSdk)) Loggers.debug else Loggers.release
        log.log("OnEvent", "onEvent = user_tracker")
        UniversalTracker.getInstance().trackEvent(
            EventBean.createEvent("user_tracker", 0.0, null, null, null, properties)
        )
    }
}
