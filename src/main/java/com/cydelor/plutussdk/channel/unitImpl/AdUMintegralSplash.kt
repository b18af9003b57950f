/*
 * Shows a Mintegral splash ad inside a container that the caller passes under the "RootView" show
 * parameter. Without that container the unit reports ShowFailed with code 1000. With it, the
 * container is emptied, given to the wrapper as splashContainer, and then the wrapper's onRelease
 * is called.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlMintegral
import com.cydelor.plutussdk.common.AdUnitError

class AdUMintegralSplash(
    context: AdContext, param: AdLoadParam, ad: AdChlMintegral.SplashAd
) : AdUMintegral<AdChlMintegral.SplashAd>(context, param, ad) {
    companion object {
        const val TAG = "[Plutus]AdUMintegralSP"
    }

    override fun showAd(param: AdShowParam) {
        // A null value here takes the failure path and returns early without touching the ad.
        val parentView = param["RootView"] as ViewGroup?
        if (parentView == null) {
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "$adType-$channelType show failure: parentView null")
            LogUtil.e(TAG, errorInternal.toString())
            notifyStatusChanged()
            return
        }
        // Existing children are removed first, so the container is empty when it is handed to the
        // ad.
        parentView.removeAllViews()
        ad.splashContainer = parentView
        // This is called only after splashContainer is assigned, so the wrapper already holds the
        // container at this point.
        ad.onRelease()
    }
}
