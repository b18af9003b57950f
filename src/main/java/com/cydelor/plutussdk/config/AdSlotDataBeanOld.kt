/*
 * An older-format slot config response: Gson fills data from the JSON key configList, and both
 * fields may be null.
 */
package com.cydelor.plutussdk.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdSlotDataBeanOld(
    @SerializedName("configList")
    val data: List<AdSlotBeanOld>?,
    val abTestInfo: AdABTestBeanOld?,
)
