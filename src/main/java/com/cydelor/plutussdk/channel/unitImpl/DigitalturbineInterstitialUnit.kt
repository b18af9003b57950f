/*
 * Shows a Digitalturbine interstitial by passing the current top activity to the wrapped ad
 * through onBindActivity. When no activity is on top, the unit sets itself to ShowFailed with
 * error code 1000, logs the error and calls notifyStatusChanged.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlDigitalturbine
import com.cydelor.plutussdk.common.AdUnitError

/**
 * 对接Digitalturbine : 激励视频广告单元
 */
class DigitalturbineInterstitialUnit(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlDigitalturbine.InterstitialAdWrapper
) : AdUDigitalturbine<AdChlDigitalturbine.InterstitialAdWrapper>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUDigitalturbineRW"
    }

    override fun show(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            getAd().onBindActivity(activity)
        } else {
            // 功能性错误，activity 获取不到
            status = AdUnit.Status.ShowFailed
            // The message joins the unit's adType and channelType value strings with a hyphen,
            // ahead of the failure text.
            error = AdUnitError(1000, "${adType.value}-${channelType.value} show failure: activity null")
            LogUtil.e(TAG, "$error")
            // Status and error are both assigned before this call, so listeners read the failed
            // state.
            notifyStatusChanged()
        }
    }
}
