/*
 * On a successful RW load, wraps the RewardVideoAd captured at construction in an AdUMintegral and
 * passes it to the result callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMintegral

internal class RewardedAdSuccessCallback(
    private val channel: AdChlMintegral,
    private val param: AdLoadParam,
    private val adWrapper: AdChlMintegral.RewardVideoAd,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(it: AdChannel.BaseAdUnit) {
        // Unlike the Mrec callbacks, there is no launchOnMain here. The unit is built and
        // delivered on whatever thread invokes this, and the BaseAdUnit argument is unused.
        val adUnit = AdUMintegral(channel.ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }
}
