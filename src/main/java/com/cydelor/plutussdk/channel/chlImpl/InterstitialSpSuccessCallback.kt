/*
 * Success callback for an interstitial load that turns the captured interstitial wrapper into an
 * auto-closing interstitial ad unit for the caller.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobInterstitialAutoClose

internal class InterstitialSpSuccessCallback(
    private val admob: AdChlAdmob,
    private val param: AdLoadParam,
    private val adWrapper: AdChlAdmob.InterstitialAdWrapper,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {

    /**
     * The argument is ignored; the unit comes from the wrapper and param captured at construction.
     */
    override fun invoke(it: AdChannel.BaseAdUnit) {
        cb.invokeWith(AdUAdmobInterstitialAutoClose(admob.ctx, param, adWrapper))
    }
}
