/*
 * Keep-annotated wrapper holding the oneDayIPU list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Ipu_Data(
    val oneDayIPU: List<SliceCountryTop5f>,
)
