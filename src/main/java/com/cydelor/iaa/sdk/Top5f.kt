package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/**
 * The thresholds a country's users must reach to be in the top 10 % ... 90 % for one measure.
 */
@Keep
data class Top5f(
    val top10: Float = 0f,
    val top20: Float = 0f,
    val top30: Float = 0f,
    val top40: Float = 0f,
    val top50: Float = 0f,
    val top60: Float = 0f,
    val top70: Float = 0f,
    val top80: Float = 0f,
    val top90: Float = 0f,
)
