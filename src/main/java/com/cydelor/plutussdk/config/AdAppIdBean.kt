package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * 广告appId数据
 */
@Keep
data class AdAppIdBean(
    val channelType: String,
    val appId: String,
)
