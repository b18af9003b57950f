/*
 * Serves as the failure callback for the app-open load in loadAdSP: it logs the error code and
 * message, then reports a FailedAdUnit built from them through cb.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class LoadAdSpFailHandler(
    private val cb: (AdUnit) -> Unit,
    private val admob: AdChlAdmob,
) : (Int, String) -> Unit {
    override fun invoke(error: Int, msg: String) {
        LogUtil.e(
            "[Plutus]AdChlAdmob",
            "loadAdSP error: $error, msg:$msg"
        )
        cb.invokeWith(FailedAdUnit(admob.ctx, error, msg))
    }
}
