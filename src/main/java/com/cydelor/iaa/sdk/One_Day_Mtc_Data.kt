/*
 * Keep-annotated wrapper holding the oneDayMTC list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Mtc_Data(
    val oneDayMTC: List<SliceCountryTop5f>,
)
