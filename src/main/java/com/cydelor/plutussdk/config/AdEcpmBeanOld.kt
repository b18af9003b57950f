package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * this is old ecpm data structure
 */
@Keep
data class AdEcpmBeanOld(
    val adUnitId: String, val ecpm: Double, val ifConcurrency: Int, val extra: AdEcpmExtraBeanOld?
)
