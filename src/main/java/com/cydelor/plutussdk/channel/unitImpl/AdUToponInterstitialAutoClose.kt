/*
 * Reuses the TopOn interstitial show path. After each prepare step, it forces the unit into Closed
 * and notifies, unless the unit is already Closed or destroyed.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon

class AdUToponInterstitialAutoClose(
    context: AdContext, param: AdLoadParam, ad: AdChlTopon.AdInterstitial
) : AdUToponInterstitial(context, param, ad) {

    override fun show(param: AdShowParam) {
        super.show(param)
    }

    override fun onPrepare() {
        super.onPrepare()
        // This guard prevents duplicate Closed notifications when onPrepare runs again, and it
        // leaves destroyed units alone.
        if (peekStatus != AdUnit.Status.Closed && !isDestroyed()) {
            status = AdUnit.Status.Closed
            notifyStatusChanged()
        }
    }
}
