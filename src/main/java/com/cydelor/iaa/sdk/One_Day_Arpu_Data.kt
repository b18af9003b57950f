/*
 * Keep-annotated wrapper holding the oneDayARPU list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Arpu_Data(
    val oneDayARPU: List<SliceCountryTop5f>,
)
