package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/**
 * ad config
 */
@Keep
data class Ipu_Data(
    val IPU: List<SliceCountryTop5f>,
)
