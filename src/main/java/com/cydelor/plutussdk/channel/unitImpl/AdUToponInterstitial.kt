/*
 * Shows a TopOn interstitial by binding its wrapper to the current top activity. Unlike the AdMob
 * units, it overrides show directly. With no activity, the unit records ShowFailed with code 1000,
 * logs the error and notifies. The class is open, and the auto-close variant reuses it.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdUnitError

open class AdUToponInterstitial(
    context: AdContext, param: AdLoadParam, ad: AdChlTopon.AdInterstitial
) : AdUTopon<AdChlTopon.AdInterstitial>(context, param, ad) {
    companion object{
        private const val TAG ="[Plutus]AdUTradplusRW"
    }

    override fun show(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            ad.onBindActivity(activity)
        } else {
            // Status and error are set first, so notifyStatusChanged reports the failure together
            // with its reason.
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
            LogUtil.e(TAG, errorInternal.toString())
            notifyStatusChanged()
        }
    }
}
