package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * 广告AB测数据, 适配旧版本
 */
@Keep
data class AdABTestBeanOld(
    val distributionType: String?,
)
