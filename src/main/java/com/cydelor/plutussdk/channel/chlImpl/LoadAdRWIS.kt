/*
 * Loads a rewarded interstitial ad through the channel and gives the caller a rewarded
 * interstitial unit on success or a logged failed unit carrying the error code and message.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobRewardedInterstitial
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal fun AdChlAdmob.loadAdRWIS(param: AdLoadParam, cb: (AdUnit) -> Unit) {
    // An empty ad unit ID or app ID skips the request and returns the channel's default unit
    // instead.
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        cb.invokeWith(defaultUnit)
        return
    }

    val adWrapper = AdChlAdmob.RewardedInterstitialAdWrapper(ctx.context, param.adUnitId, adRequest)
    adWrapper.loadRewardedInterstitial(param, { ad ->
        val adUnit = AdUAdmobRewardedInterstitial(ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }, { code, msg ->
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdRWIS error: $msg")
        cb.invokeWith(FailedAdUnit(ctx, code, msg))
    })
}
