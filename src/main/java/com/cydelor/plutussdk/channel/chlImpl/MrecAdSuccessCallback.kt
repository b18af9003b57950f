/*
 * On a successful Mrec load, wraps the native ad captured at construction in an AdUMintegralNAMrec
 * and passes it to the result callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMintegralNAMrec

internal class MrecAdSuccessCallback(
    private val channel: AdChlMintegral,
    private val param: AdLoadParam,
    private val adWrapper: AdChlMintegral.NativeAd,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(it: AdChannel.BaseAdUnit) {
        // The BaseAdUnit argument is ignored, and the unit is built from adWrapper inside the
        // launchOnMain block, not directly on the calling thread.
        channel.ctx.launchOnMain {
            val adUnit = AdUMintegralNAMrec(channel.ctx, param, adWrapper)
            cb.invokeWith(adUnit)
        }
    }
}
