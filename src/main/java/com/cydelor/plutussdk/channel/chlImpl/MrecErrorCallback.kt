/*
 * Handles a failed Mrec load reported as a code and message: logs the message, then hands the
 * caller a FailedAdUnit carrying both.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class MrecErrorCallback(val cb: (AdUnit) -> Unit, private val channel: AdChlMintegral) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        LogUtil.e("[Plutus]AdChlMintegral", "loadAdMrec error: $msg")
        // channel.ctx gives the failed unit the same context that the success callbacks give their
        // units.
        cb.invokeWith(FailedAdUnit(channel.ctx, code, msg))
    }
}
