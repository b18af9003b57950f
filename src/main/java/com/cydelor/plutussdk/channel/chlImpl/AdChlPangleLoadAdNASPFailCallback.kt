/*
 * Logs a loadAdNASP failure and converts its error code and message into a FailedAdUnit, which is
 * handed to the requester's AdUnit callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal class AdChlPangleLoadAdNASPFailCallback(
    val cb: (AdUnit) -> Unit,
    val pangle: AdChlPangle
) : (Int, String) -> Unit {

    override fun invoke(c: Int, msg: String) {
        LogUtil.e("[Plutus]AdChlPangle", "loadAdNASP error: ${msg}")
        // The requester still receives an AdUnit on failure, built with the channel's ctx plus the
        // original code and message.
        cb.invokeWith(FailedAdUnit(pangle.ctx, c, msg))
    }

}
