/*
 * Serves as a load-success callback. Inside a task launched on the channel context, it builds an
 * AdUMintegralBA from the context, the load parameters and the banner wrapper given at
 * construction, ignoring the loaded argument. It then passes that unit to the callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMintegralBA

internal class LoadAdBACallback(
    private val mintegral: AdChlMintegral,
    private val param: AdLoadParam,
    private val adWrapper: AdChlMintegral.BannerAd,
    private val callback: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(loaded: AdChannel.BaseAdUnit) {
        mintegral.ctx.launchTask {
            val adUnit = AdUMintegralBA(mintegral.ctx, param, adWrapper)
            callback.invokeWith(adUnit)
        }
    }
}
