/*
 * Success path for the Mrec fallback: wraps the banner ad held since construction in an
 * AdUMintegralBA and delivers it to the caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMintegralBA

internal class MrecFallbackSuccessCallback(
    private val channel: AdChlMintegral,
    private val param: AdLoadParam,
    private val adWrapper: AdChlMintegral.BannerAd,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(it: AdChannel.BaseAdUnit) {
        // The BaseAdUnit argument is ignored, and both building and delivery run inside the
        // launchOnMain block, as in MrecAdSuccessCallback.
        channel.ctx.launchOnMain {
            val adUnit = AdUMintegralBA(channel.ctx, param, adWrapper)
            cb.invokeWith(adUnit)
        }
    }

}
