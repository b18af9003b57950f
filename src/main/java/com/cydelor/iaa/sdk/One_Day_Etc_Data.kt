/*
 * Keep-annotated wrapper holding the oneDayETC list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class One_Day_Etc_Data(
    val oneDayETC: List<SliceCountryTop5f>,
)
