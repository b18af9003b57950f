/*
 * Shows a TradPlus rewarded ad by binding its wrapper to the top activity, inside the block given
 * to context.launchOnMain. If there is no activity, the unit becomes ShowFailed with code 1000,
 * logs the error, stores it in the wrapper's info, and then notifies.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.common.AdUnitError

class AdUTradplusRW(
    context: AdContext, param: AdLoadParam, ad: AdChlTradplus.RewardAd
) : AdUTradplus<AdChlTradplus.RewardAd>(context, param, ad) {
    companion object {
        private const val TAG ="[Plutus]AdUTradplusRW"
    }

    override fun show(param: AdShowParam) {
        // The activity lookup and any failure handling happen inside this block, not synchronously
        // in show.
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity != null) {
                ad.onBindActivity(activity)
            } else {
                status = AdUnit.Status.ShowFailed
                error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
                LogUtil.e(TAG, errorInternal.toString())
                // The wrapper receives the error before notifyStatusChanged, so both the unit and
                // the wrapper hold it when the notification is sent.
                ad.info = errorInternal
                notifyStatusChanged()
            }
        }
    }
}
