/*
 * Shows a Topon splash ad inside a caller-supplied ViewGroup taken from the show parameters under
 * the key RootView. The container is cleared and handed to the ad, then the top activity is bound.
 * A missing container or a missing activity each leads to ShowFailed with code 1000, a log line
 * and a status notification.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdUnitError

/**
 * 对接Topon : 开屏广告单元
 */
class ToponSplashUnit(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlTopon.AdSplash
) : AdUTopon<AdChlTopon.AdSplash>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUToponSP"
    }

    override fun show(param: AdShowParam) {
        // The nullable cast gives null when the value is missing or null, but throws
        // ClassCastException for a non-null value that is not a ViewGroup.
        val container = param["RootView"] as ViewGroup?
        if (container == null) {
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "${adType.value}-${channelType.value} show failure: parentView null")
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
            // Returns early, so nothing is cleared or bound without a container.
            return
        }
        // Runs before the activity check, so a later activity-null failure still leaves the
        // container emptied.
        container.removeAllViews()
        ad.setContainer(container)
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            ad.onBindActivity(activity)
        } else {
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(1000, "${adType.value}-${channelType.value} show failure: activity null")
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
        }
    }
}
