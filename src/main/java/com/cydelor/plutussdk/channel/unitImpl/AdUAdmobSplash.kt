/*
 * Shows an AdMob app-open ad as a splash by binding its wrapper to the current top activity. It
 * also overrides the unit's expiry time with a fixed value, and it reports ShowFailed with code
 * 1000 when no activity is available.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.common.AdUnitError

class AdUAdmobSplash(
    context: AdContext, param: AdLoadParam, ad: AdChlAdmob.AppOpenAdWrapper
) : AdUAdmob<AdChlAdmob.AppOpenAdWrapper>(context, param, ad) {
    companion object {
        private const val TAG = "[Plutus]AdUAdmobSP"
    }

    /**
     * 235 × 60 × 1000 = 14,100,000 ms, which is 235 minutes. The getter returns this fixed value
     * on every read instead of the parent's value.
     */
    override val expireTime: Long get() {
        return  235 * 60 * 1000L
    }

    override fun showContent(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            channelAd.onBindActivity(activity)
        } else {
            // The status and error are set before notifying, so listeners see ShowFailed together
            // with the "activity null" reason.
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
            LogUtil.e(TAG, errorInternal.toString())
            notifyStatusChanged()
        }
    }
}
