/*
 * Handles a failed IS load reported as a code and message: logs the message, then hands the caller
 * a FailedAdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class AdIsLoadErrorCallback(val cb: (AdUnit) -> Unit, private val channel: AdChlMintegral) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        LogUtil.e("[Plutus]AdChlMintegral", "loadAdIS error: $msg")
        // The code and message pass through unchanged to the failed unit.
        cb.invokeWith(FailedAdUnit(channel.ctx, code, msg))
    }
}
