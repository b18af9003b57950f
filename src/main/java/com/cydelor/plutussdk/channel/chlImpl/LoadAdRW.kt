/*
 * Loads a rewarded ad through the channel and hands the caller a rewarded ad unit on success, a
 * logged failed unit on error, or the default unit when IDs are missing.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobRewarded
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal fun AdChlAdmob.loadAdRW(param: AdLoadParam, cb: (AdUnit) -> Unit) {
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        cb.invokeWith(defaultUnit)
        return
    }

    val adWrapper = AdChlAdmob.RewardedAdWrapper(ctx.context, param.adUnitId, adRequest)
    // The ad passed to the success lambda is not used; the unit is built around the wrapper
    // instead.
    adWrapper.loadRewarded(param, { ad ->
        val adUnit = AdUAdmobRewarded(ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }, { code, msg ->
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdRW error: $msg")
        cb.invokeWith(FailedAdUnit(ctx, code, msg))
    })
}
