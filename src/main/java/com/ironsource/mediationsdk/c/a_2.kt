/*
 * Returns whether a value is non-null, logging the given message as an API error when it is null.
 */
package com.ironsource.mediationsdk.c

import com.ironsource.mediationsdk.logger.IronLog

object a_2 {
    @JvmStatic
    fun a(param: Any?, errorMessage: String): Boolean =
        if (param != null) {
            true
        } else {
            IronLog.API.error(errorMessage)
            false
        }
}
