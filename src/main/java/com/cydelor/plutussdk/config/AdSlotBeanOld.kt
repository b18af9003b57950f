/*
 * Holds one ad slot's settings as read from JSON with Gson, pairing slot-level limits, timing and
 * retry values with one nullable config object per ad channel, either a bidding entry or a
 * waterfall entry. Keys named by SerializedName differ from the Kotlin property names, while the
 * unannotated fields must match their JSON keys exactly. A channel whose key is absent in the JSON
 * stays null.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops R8 or ProGuard from renaming or removing this class and its fields, since Gson
 * matches fields to JSON keys by reflection. Because this class has no no-argument constructor,
 * Gson builds it without running the Kotlin constructor, so an absent Int key leaves 0 and an
 * absent String key leaves null.
 */
@Keep
data class AdSlotBeanOld(

    @SerializedName("adSlotId")
    val id: Int,
    @SerializedName("adType")
    val type: String?,
    val adSlotName: String?,
    val appName: String?,

    val groupType: Int,
    val displayLimit: String?,
    val displayInterval: Int,
    val inventory: Int,
    val timeOut: Int,
    val maxConcurrent: Int,
    val retryTime: Int,
    val retryCount: Int,
    val enable: String?,

    @SerializedName("heliumBidding")
    val bidChannelHelium: AdBidChannelBeanOld?,
    @SerializedName("pangleBidding")
    val bidChannelPangle: AdBidChannelBeanOld?,
    @SerializedName("pangleBiddingNative")
    val bidChannelPangleNa: AdBidChannelBeanOld?,
    @SerializedName("pangleBidding2")
    val bidChannelPangle2: AdBidChannelBeanOld?,
    @SerializedName("pangleBiddingNative2")
    val bidChannelPangleNa2: AdBidChannelBeanOld?,
    @SerializedName("mintegralBidding")
    val bidChannelMintegral: AdBidChannelBeanOld?,
    @SerializedName("mintegralBiddingNative")
    val bidChannelMintegralNa: AdBidChannelBeanOld?,

    @SerializedName("helium")
    val channelHelium: AdChannelBeanOld?,
    @SerializedName("applovin")
    val channelApplovin: AdChannelBeanOld?,
    @SerializedName("ironSource")
    val channelIronSource: AdChannelBeanOld?,
    @SerializedName("pangle")
    val channelPangle: AdChannelBeanOld?,
    @SerializedName("unityAds")
    val channelUnity: AdChannelBeanOld?,
    @SerializedName("vungle")
    val channelVungle: AdChannelBeanOld?,
    @SerializedName("chartboost")
    val channelChartboost: AdChannelBeanOld?,
    @SerializedName("pubNative")
    val channelPubNative: AdChannelBeanOld?,
    @SerializedName("smaato")
    val channelSmaato: AdChannelBeanOld?,
    @SerializedName("toponWaterfall")
    val channelToponWaterfall: AdChannelBeanOld?,
    @SerializedName("toponBidding")
    val channelToponBidding: AdBidChannelBeanOld?,
    @SerializedName("toponBiddingNative")
    val channelToponBiddingNa: AdBidChannelBeanOld?,
    @SerializedName("toponBiddingInt")
    val channelToponBiddingIs: AdBidChannelBeanOld?,
    @SerializedName("facebook")
    val channelFacebook: AdChannelBeanOld?,
    @SerializedName("tradplus")
    val channelTradplus: AdChannelBeanOld?,
    @SerializedName("maxAmazon")
    val channelMax: AdChannelBeanOld?,
    @SerializedName("digitalTurbine")
    val channelDigitalturbine: AdChannelBeanOld?,
)
