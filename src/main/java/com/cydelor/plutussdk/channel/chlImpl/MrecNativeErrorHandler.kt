/*
 * Error callback for the MREC native path: logs under the loadAdNAMrec label, wraps the code and
 * message in a FailedAdUnit on the channel's ctx, and passes it to cb via invokeWith.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class MrecNativeErrorHandler(private val cb: (AdUnit) -> Unit, private val admob: AdChlAdmob) :
            (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorMsg: String) {
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdNAMrec error: $errorMsg")
        val unit = FailedAdUnit(admob.ctx, errorCode, errorMsg)
        cb.invokeWith(unit)
    }
}
