package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * 广告渠道数据
 */
@Keep
data class AdChannelBean(
    val channelType: String, // 渠道类型
    val ecpmList: List<AdEcpmBean> // channelType 下的 ecpm 数据
)
