/*
 * Immutable record pairing an ad unit id with its value, ifConcurrency and adType.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep

@Keep
data class AdEcpmBean(
    val adUnitId: String,
    val value: Double,
    val ifConcurrency: Int,
    val adType: String
)
