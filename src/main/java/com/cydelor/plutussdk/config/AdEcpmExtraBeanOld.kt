package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * this is old ecpm extra bean
 */
@Keep
data class AdEcpmExtraBeanOld(val type: String)
