/*
 * Failure callback for a native load: logs the message under the channel tag, then gives the
 * caller a failed ad unit holding the code and message.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class NaSpFailureCallback(
    private val cb: (AdUnit) -> Unit,
    private val admob: AdChlAdmob
) : (Int, String) -> Unit {

    override fun invoke(code: Int, msg: String) {
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdNASP error: $msg")
        cb.invokeWith(FailedAdUnit(admob.ctx, code, msg))
    }
}
