/*
 * Converts legacy ad configuration beans into the current scene, slot, ecpm and app id beans.
 * toSlotList drives slot conversion: it resolves each old slot's ad type, skips slots whose type
 * does not resolve, and hands the rest to toSlotBean together with one app id list shared by every
 * slot. toSlotBean checks each legacy channel field and files it either as a bidding channel with
 * a single ecpm entry at concurrency 0, or as a waterfall channel whose ecpm entries come from
 * toEcpmBeanList. toSceneList converts scenes separately, and every converted scene and slot is
 * logged.
 */
package com.cydelor.plutussdk.config

import android.text.TextUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.common.AdTypeUtils

/*
compat old config bean to new bean
 */
internal fun toSceneBean(old: AdSceneBeanOld) = AdSceneBean(
    sceneId = old.sceneId,
    slotId = old.adSlotId,
    status = old.status
)

/**
 * Keeps input order and logs each converted scene; an empty input list gives an empty result.
 */
internal fun toSceneList(oldList: List<AdSceneBeanOld>) = oldList.map {
    toSceneBean(it).also { bean ->
        LogUtil.info("[LoadConfig]", bean.toString())
    }
}

/**
 * Unlike the bidding entries built in toSlotBean, each waterfall ecpm entry keeps the old entry's
 * ifConcurrency, and only its ad type may be replaced by the slot's type.
 */
internal fun toEcpmBeanList(channel: String, slotAdType: String, oldList: List<AdEcpmBeanOld>) =
    oldList.map {
        // An entry's own extra type wins when it is non-empty; otherwise the slot type is used.
        // For example, with slotAdType "X": a null extra gives "X", an extra type of "" gives "X",
        // and an extra type of "Y" gives "Y".
        val adType = if (it.extra?.type.isNullOrEmpty()) slotAdType else it.extra?.type ?: ""
        // Logs the slot type, the entry's raw type and the resolved type together, so a log line
        // shows whether the fallback was taken.
        LogUtil.info("compatSlotBean", "channel $channel adType: $slotAdType, ecpm adType: ${it.extra?.type}, compat adType:$adType")
        AdEcpmBean(
            adUnitId = it.adUnitId,
            value = it.ecpm,
            ifConcurrency = it.ifConcurrency,
            adType = adType
        )
    }

/*
转换slot
 */

@Suppress("DEPRECATION")
internal fun toSlotBean(
    slotAdType: String,
    old: AdSlotBeanOld,
    appIdList: MutableList<AdAppIdBean>,
): AdSlotBean {
    // Bidding channels and waterfall channels
    val bidChannels = ArrayList<AdChannelBean>()
    // Waterfall channels. Each one carries the full ecpm list of its old channel, not a single
    // entry.
    val channelList = ArrayList<AdChannelBean>()
    // Multiple types
    val isMrec = TextUtils.equals(slotAdType, AdType.MREC.value)
    // isBA holds only when the slot type equals AdType.SP's value; isMrec is what changes the ad
    // type of several bidding entries below.
    val isBA = TextUtils.equals(slotAdType, AdType.SP.value)
    // Computed but not used for the slot's ad type
    val adType = when {
        isBA -> AdType.NA.value
        else -> slotAdType
    }

    // -------------- bid channel ----------------
    // Helium
    old.bidChannelHelium?.let {
        // Every channel block follows the same rule: a channel whose platformAppId is null is
        // dropped entirely, ad unit included. The contains check keeps pairs that AdAppIdBean's
        // equals treats as equal from being added twice, so several fields that share a channel
        // and app id add the pair once.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Helium.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel, listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, slotAdType))
                )
            )
        }
    }
    // Mintegral
    old.bidChannelMintegral?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Mintegral.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel, listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, slotAdType))
                )
            )
        }
    }
    // Mintegral extra NA
    old.bidChannelMintegralNa?.let {
        // This block reuses the Mintegral channel value, so bidChannels can hold two separate
        // AdChannelBean entries for the same channel. For an MREC slot this entry is typed NA;
        // otherwise it takes the slot type.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Mintegral.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel,
                    listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.NA.value else slotAdType))
                )
            )
        }
    }
    // Pangle
    old.bidChannelPangle?.let {
        // For an MREC slot the Pangle bidding entry is typed BA; for any other slot it takes the
        // slot type.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Pangle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel,
                    listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.BA.value else slotAdType))
                )
            )
        }
    }
    // Pangle extra Na
    old.bidChannelPangleNa?.let {
        // Another Pangle entry. For an MREC slot it is typed NA, so an MREC slot can bid with
        // separate Pangle units of different ad types.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Pangle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel,
                    listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.NA.value else slotAdType))
                )
            )
        }
    }
    // Pangle extra BA
    old.bidChannelPangle2?.let {
        // Typed the same way as the main Pangle field: BA for an MREC slot, the slot type
        // otherwise.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Pangle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel,
                    listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.BA.value else slotAdType))
                )
            )
        }
    }
    // Pangle extra Na 2
    old.bidChannelPangleNa2?.let {
        // Typed NA for an MREC slot, the slot type otherwise. This can give a third Pangle entry
        // in bidChannels.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Pangle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel,
                    listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.NA.value else slotAdType))
                )
            )
        }
    }

    // ---------------- Channel ----------------
    // Helium
    old.channelHelium?.let {
        // Waterfall blocks take their ecpm list from toEcpmBeanList, so entry types can differ
        // from the slot type when an old entry carries its own type.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Helium.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType,  it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Applovin
    old.channelApplovin?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.AppLovin.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Ironsource
    old.channelIronSource?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.IronSource.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Pangle
    old.channelPangle?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Pangle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Unity
    old.channelUnity?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Unity.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Vungle
    old.channelVungle?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Vungle.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Chartboost
    old.channelChartboost?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Chartboost.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Pubnative
    old.channelPubNative?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.PubNative.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Smaato
    old.channelSmaato?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Smaato.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Facebook
    old.channelFacebook?.let {
        if (it.platformAppId != null) {
            // The old Facebook field is filed under the Audience channel value, not a channel
            // named after Facebook.
            val channel = AdChannelType.Audience.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Tradplus
    old.channelTradplus?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Tradplus.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Max
    old.channelMax?.let {
        if (it.platformAppId != null) {
            val channel = AdChannelType.Max.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Topon waterfall
    old.channelToponWaterfall?.let {
        if (it.platformAppId != null) {
            // Topon waterfall and the Topon bidding blocks below share one channel value. When
            // they carry the same app id, only the first one encountered adds the pair to
            // appIdList.
            val channel = AdChannelType.Topon.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }
    // Topon bidding
    old.channelToponBidding?.let {
        // Although it comes after the waterfall blocks, Topon bidding goes into bidChannels.
        // Bidding order is therefore the fixed order of these blocks, with the Topon entries at
        // the end.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Topon.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            // Ecpm need concurrency is 0 in group bidding
            bidChannels.add(
                AdChannelBean(
                    channel, listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, if (isMrec) AdType.BA.value else slotAdType))
                )
            )
        }
    }
    // Topon bidding extra Na
    old.channelToponBiddingNa?.let {
        // The NA type here is fixed and does not depend on the slot type, so an NA Topon entry can
        // appear in a slot of any type.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Topon.value
            // Ecpm need concurrency is 0 in group bidding
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            bidChannels.add(AdChannelBean(channel, listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, AdType.NA.value))))

        }
    }

    // Topon bidding extra IS
    old.channelToponBiddingIs?.let {
        // Likewise fixed to the IS type whatever the slot type is.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Topon.value
            // Ecpm need concurrency is 0 in group bidding
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            bidChannels.add(AdChannelBean(channel, listOf(AdEcpmBean(it.adUnitId, it.ecpm, 0, AdType.IS.value))))
        }
    }

    // Digitalturbine
    old.channelDigitalturbine?.let {
        // Filed as an ordinary waterfall channel after the Topon blocks, so it is the last entry
        // in channelList when present.
        if (it.platformAppId != null) {
            val channel = AdChannelType.Digitalturbine.value
            val newAppIdBean = AdAppIdBean(channel, it.platformAppId)
            if (!appIdList.contains(newAppIdBean)) appIdList.add(newAppIdBean)
            val ecpmList = toEcpmBeanList(channel, slotAdType, it.ecpmInfoList)
            channelList.add(AdChannelBean(channel, ecpmList))
        }
    }

    // The slot's adType is the resolved slotAdType from toSlotList. Null name, app name and
    // display limit become empty strings, and the remaining numeric and group fields are copied
    // unchanged.
    return AdSlotBean(
        slotId = old.id,
        slotName = old.adSlotName ?: "",
        adType = slotAdType,
        groupType = old.groupType,
        appName = old.appName ?: "",
        inventory = old.inventory,
        maxConcurrent = old.maxConcurrent,
        timeOut = old.timeOut,
        retryTime = old.retryTime,
        retryCount = old.retryCount,
        displayInterval = old.displayInterval,
        displayLimit = old.displayLimit ?: "",
        bidChannels = bidChannels,
        channels = channelList,
    )
}

/*
Compat the adslots by ad type
return new adSlot list and new AppIdList
 */
internal fun toSlotList(oldList: List<AdSlotBeanOld>): Pair<List<AdSlotBean>, List<AdAppIdBean>> {
    // Converted slots, in the order of the old list minus any skipped slots.
    val list = ArrayList<AdSlotBean>()
    // One app id list is shared by every toSlotBean call, so the duplicate check works across
    // slots and not only within one slot.
    val listAppId = ArrayList<AdAppIdBean>()
    // Slots are converted in list order, and the first slot that brings an app id pair decides
    // where that pair sits in the returned list.
    oldList.forEach {
        // compat type
        val adType = AdTypeUtils.parseAdType(it.type ?: "").ifEmpty { return@forEach }
        // toSlotBean appends to listAppId during the call, so the pairs a slot brings are already
        // in the list when the next slot is processed.
        toSlotBean(adType, it, listAppId).apply {
            LogUtil.info("[LoadConfig]", toString())
            list.add(this)
        }
    }
    // Returns the slots first and the deduplicated app ids second; both are empty when the old
    // list is empty or every slot was skipped.
    return list to listAppId
}
