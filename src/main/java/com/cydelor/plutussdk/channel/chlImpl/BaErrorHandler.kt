/*
 * Banner load error callback: logs the message, wraps the code and message in a FailedAdUnit on
 * the channel's ctx, and hands it to cb via invokeWith, so a failure still delivers an AdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class BaErrorHandler(private val cb: (AdUnit) -> Unit,
                             private val admob: AdChlAdmob) :
            (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorMsg: String) {
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdBA error: $errorMsg")
        val unit = FailedAdUnit(admob.ctx, errorCode, errorMsg)
        cb.invokeWith(unit)
    }
}
