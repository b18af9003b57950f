/*
 * Parses old-format slot JSON with Gson into AdSlotBeanOld values and checks what toSlotList makes
 * of them. It should give one slot per known ad type, a channel per usable network entry, and a
 * list of the app ids those channels bring. The first fixture mixes two bidding entries with a
 * Facebook entry that has a null app id and an empty eCPM list.
 */
package com.cydelor.plutussdk.config

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The old server slot format is turned into the slots and app ids the ad SDK loads from. */
@RunWith(RobolectricTestRunner::class)
class SlotConfigCompatTest {

    /**
     * Slot 8's ad type is one toSlotList does not know, so only slot 7 is expected back.
     */
    private val oldSlots = """[
      {"adSlotId": 7, "adType": "interstitial", "adSlotName": "home",
       "heliumBidding": {"platformAppId": "hel-app", "adUnitId": "hel-unit", "ecpm": 3.5},
       "facebook": {"platformAppId": null, "ecpmInfoList": []},
       "toponBiddingInt": {"platformAppId": "top-app", "adUnitId": "top-is", "ecpm": 1.0}},
      {"adSlotId": 8, "adType": "carousel"}
    ]"""

    @Test
    fun oldSlotsBecomeBidChannelsAndAppIdsAndUnknownTypesAreDropped() {
        val old = Gson().fromJson(oldSlots, Array<AdSlotBeanOld>::class.java).toList()
        val (slots, appIds) = toSlotList(old)

        assertEquals(1, slots.size)
        val slot = slots[0]
        assertEquals(7, slot.slotId)
        assertEquals("Interstitial", slot.adType)
        // The Facebook entry adds no bid channel, and helium and topon keep the order they had in
        // the JSON.
        assertEquals(listOf("helium", "topon"), slot.bidChannels.map { it.channelType })
        val helium = slot.bidChannels[0].ecpmList.single()
        assertEquals("hel-unit", helium.adUnitId)
        assertEquals(3.5, helium.value, 0.0)
        // A converted bid entry is expected to have ifConcurrency 0 and to take the slot's
        // capitalised ad type name.
        assertEquals(0, helium.ifConcurrency)
        assertEquals("Interstitial", slot.bidChannels[1].ecpmList.single().adType)
        assertEquals(listOf("helium" to "hel-app", "topon" to "top-app"), appIds.map { it.channelType to it.appId })
    }

    @Test
    fun aUnityWaterfallChannelBringsItsAppId() {
        val old = Gson().fromJson("""[{"adSlotId": 9, "adType": "interstitial",
            "unityAds": {"platformAppId": "unity-app", "ecpmInfoList": [{"adUnitId": "u-is", "ecpm": 1.0}]}}]""",
            Array<AdSlotBeanOld>::class.java).toList()
        val (slots, appIds) = toSlotList(old)

        // A unityAds entry with an eCPM list becomes a waterfall channel in channels, not a bid
        // channel, and still adds its app id.
        assertEquals("unity", slots.single().channels.single().channelType)
        assertEquals(listOf("unity" to "unity-app"), appIds.map { it.channelType to it.appId })
    }
}
