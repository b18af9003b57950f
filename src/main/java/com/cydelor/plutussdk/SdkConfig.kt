package com.cydelor.plutussdk

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * Scalar values are copied once here. channelConfigs keeps the same map reference, so later
 * changes to that map still show through.
 */
class SdkConfig(param: Plutus.InitParam) {
    val appKey = param.appKey
    val appVersion = param.appVersion
    val countryCode = param.countryCode
    val channelCode = param.channelCode
    val cacheCount = param.cacheCount
    val preloadCount = param.preloadCount
    val configCacheTime = param.configCacheTime
    val autoLoad = param.autoLoad
    val debugMode = param.debugMode
    val testMode = param.testMode
    val splashEnabled = param.splashEnabled
    val channelConfigs = param.channelConfigs
    val extraParams = param.extraParams
    val configUrl = param.host
    val backupConfigUrl = param.resourceUrl

    /**
     * No init setting turns this on, so a channel change always reloads the scene config.
     */
    val isSkipChannelUpdate = false

    /**
     * No init setting turns this on, so a slot whose ad type is missing is always reported.
     */
    val isNullTypeAllowed = false

    /**
     * No init setting turns this on, so configs come from cache and server, with the bundled
     * files as the fallback.
     */
    val isLocalConfigOnly = false

    /**
     * No init setting turns this off, so each shown ad's revenue is reported.
     */
    val isRevenueReportEnabled = true

    /**
     * How long a loaded unit stays usable: 60 * 60 * 1000 ms, one hour. Units whose network keeps
     * ads longer override AdUnit.expireTime.
     */
    val unitExpireTime = 60 * 60 * 1000L
    /**
     * The built-in channels are always included. Custom types are appended after them, and
     * duplicates collapse into one entry.
     */
    val channelTypes = setOf(
        AdChannelType.Admob,
        AdChannelType.Helium,
        AdChannelType.Inmobi,
        AdChannelType.Max,
        AdChannelType.Pangle,
        AdChannelType.Topon,
        AdChannelType.Tradplus,
        AdChannelType.Mintegral,
        AdChannelType.Digitalturbine
    ).union(param.channelTypes)

    /**
     * Types missing from this map get null on lookup.
     */
    val adTypeLimits = mapOf<AdType, Int>(
        AdType.NA to 1,
        AdType.IS to 2,
        AdType.RW to 3,
        AdType.RWIS to 3,
        AdType.BA to 4,
        AdType.SP to 5,
    )
}
