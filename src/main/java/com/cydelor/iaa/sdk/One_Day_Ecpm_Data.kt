/*
 * Keep-annotated wrapper holding the oneDayEcpm list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Ecpm_Data(
    val oneDayEcpm: List<SliceCountryTop5f>,
)
