package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * ecpm 渠道数据, 适配旧版本
 */
@Keep
data class AdBidChannelBeanOld(
    val platformAppId: String?,
    val adUnitId: String,
    val ecpm: Double,
)
