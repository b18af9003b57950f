/*
 * Serves as the interstitial load-success callback. It wraps the constructor's InterstitialAd in
 * an AdUMintegral with the channel context and load parameters. It hands that unit to the callback
 * at once, without the launched task the banner path uses.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMintegral

internal class LoadAdISCallback(
    private val mintegral: AdChlMintegral,
    private val param: AdLoadParam,
    private val adWrapper: AdChlMintegral.InterstitialAd,
    private val callback: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(loaded: AdChannel.BaseAdUnit) {
        val adUnit = AdUMintegral(mintegral.ctx, param, adWrapper)
        callback.invokeWith(adUnit)
    }
}
