/*
 * Shows a loaded AdMob interstitial by passing the current top activity to its wrapper through
 * onBindActivity. If there is no top activity, the unit moves to ShowFailed with error code 1000,
 * logs the error and notifies, so every show request either binds or reports a failure.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.common.AdUnitError

open class AdUAdmobInterstitial(
    context: AdContext, param: AdLoadParam, ad: AdChlAdmob.InterstitialAdWrapper
) : AdUAdmob<AdChlAdmob.InterstitialAdWrapper>(context, param, ad) {
    companion object {
        private const val TAG = "[Plutus]AdUAdmobIS"
    }

    override fun showContent(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            channelAd.onBindActivity(activity)
        } else {
            // Status and error are set before notifyStatusChanged, so that call sees both the
            // ShowFailed state and its reason.
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
            LogUtil.e(TAG, errorInternal.toString())
            notifyStatusChanged()
        }
    }
}
