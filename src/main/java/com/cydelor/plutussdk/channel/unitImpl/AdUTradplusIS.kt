/*
 * Shows a TradPlus interstitial by binding its wrapper to the top activity. All of this work runs
 * inside the block passed to context.launchOnMain. If there is no activity, the unit records
 * ShowFailed with code 1000, logs it, copies the error into the wrapper's info, and notifies.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.common.AdUnitError

class AdUTradplusIS(
    context: AdContext, param: AdLoadParam, ad: AdChlTradplus.InterstitialAd
) : AdUTradplus<AdChlTradplus.InterstitialAd>(context, param, ad) {

    companion object {
        private const val TAG ="[Plutus]AdUTradplusIS"
    }

    override fun show(param: AdShowParam) {
        // Both the activity lookup and the failure handling run inside this block, not directly in
        // show.
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity != null) {
                ad.onBindActivity(activity)
            } else {
                status = AdUnit.Status.ShowFailed
                error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
                LogUtil.e(TAG, errorInternal.toString())
                // The error is copied to the wrapper before notifyStatusChanged, so the wrapper
                // already carries it when the status change goes out.
                ad.info = errorInternal
                notifyStatusChanged()
            }
        }
    }
}
