/*
 * show runs on the main thread through the context and hands the lifecycle manager's top activity
 * to the Tradplus splash ad. With no activity it reports ShowFailed instead.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.common.AdUnitError

/**
 * Tradplus splash unit. Showing it binds the top activity to the channel ad.
 */
class AdUTradplusSP(
    context: AdContext, param: AdLoadParam, ad: AdChlTradplus.SplashAd
) : AdUTradplus<AdChlTradplus.SplashAd>(context, param, ad) {

    companion object {
        private const val TAG ="[Plutus]AdUTradplusSP"
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity != null) {
                ad.onBindActivity(activity)
            } else {
                status = AdUnit.Status.ShowFailed
                error = AdUnitError(1000, "$adType-$channelType show failure: activity null")
                // errorInternal is logged and stored in the channel ad's info before
                // notifyStatusChanged, so a listener can read it there.
                LogUtil.e(TAG, errorInternal.toString())
                ad.info = errorInternal
                notifyStatusChanged()
            }
        }
    }
}
