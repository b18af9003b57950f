package com.cydelor.iaa.sdk

import androidx.annotation.Keep

/**
 * The server's answer carrying the automatic iaa events ([AutoIAA]).
 */
@Keep
data class AutoIaaConfig(
    val code: Int = 0,
    val msg: String? = null,
    val data: AutoIAA? = null,
)
