/*
 * Holds the ARPU list; @Keep prevents shrinking from removing or renaming it.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep

@Keep
data class Arpu_Data(
    val ARPU: List<SliceCountryTop5f>
)
