/*
 * Keeps the AdMob interstitial show path unchanged. After each prepare step it forces the unit
 * into Closed and notifies, unless the unit is already Closed or has been destroyed.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob

class AdUAdmobInterstitialAutoClose(
    context: AdContext, param: AdLoadParam, ad: AdChlAdmob.InterstitialAdWrapper
) : AdUAdmobInterstitial(context, param, ad) {

    override fun showContent(param: AdShowParam) {
        super.showContent(param)
    }

    override fun onPrepare() {
        super.onPrepare()
        // This guard stops a repeated onPrepare from sending a second Closed notification, and it
        // skips destroyed units.
        if (peekStatus != AdUnit.Status.Closed && !isDestroyed()) {
            status = AdUnit.Status.Closed
            notifyStatusChanged()
        }
    }
}
