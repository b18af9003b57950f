/*
 * Keep-annotated wrapper holding the MTC list of SliceCountryTop5f entries.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class Mtc_Data(
    val MTC: List<SliceCountryTop5f>,
)
