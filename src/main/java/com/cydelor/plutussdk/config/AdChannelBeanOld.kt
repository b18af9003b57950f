package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * 广告数据, 适配旧版本
 */
@Keep
data class AdChannelBeanOld(
    val platformAppId: String?, // 渠道对应的 appid
    val ecpmInfoList: List<AdEcpmBeanOld>, // 渠道对应的 ecpm 数据
)
