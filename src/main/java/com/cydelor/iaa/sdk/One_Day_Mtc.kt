package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/**
 * The server's answer carrying [One_Day_Mtc_Data]: a code, a message and the data.
 */
@Keep
data class One_Day_Mtc(
    val code: Int = 0,
    val msg: String? = null,
    val data: One_Day_Mtc_Data? = null,
)
