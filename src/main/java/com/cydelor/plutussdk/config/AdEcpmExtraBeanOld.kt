package com.cydelor.plutussdk.config

import androidx.annotation.Keep

/**
 * this is old ecpm extra bean
 */
@Keep
internal data class AdEcpmExtraBeanOld(val type: String)
