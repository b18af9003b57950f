/*
 * Serves as the banner load-failure callback. It logs the message and passes the callback a
 * FailedAdUnit holding the channel context, code and message, so a failure still reaches the
 * caller as an AdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class LoadAdBAFailCallback(
    private val callback: (AdUnit) -> Unit,
    private val mintegral: AdChlMintegral
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        LogUtil.e("[Plutus]AdChlMintegral", "loadAdBA error: $msg")
        callback.invokeWith(FailedAdUnit(mintegral.ctx, code, msg))
    }
}
