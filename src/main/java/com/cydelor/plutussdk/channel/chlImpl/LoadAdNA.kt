/*
 * Starts a native ad load through the channel, reporting success through a ready handler and
 * failure as a logged failed unit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit

internal fun AdChlAdmob.loadAdNA(param: AdLoadParam, cb: (AdUnit) -> Unit) {
    // Without an ad unit ID or app ID no request is made, and the channel's default unit is
    // returned right away.
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        cb.invokeWith(defaultUnit)
        return
    }

    val adWrapper = AdChlAdmob.NativeAdWrapper(ctx.context, param.adUnitId, adRequest)
    adWrapper.loadNative(param, NaReadyHandler(this, param, adWrapper, cb), { code, msg ->
        LogUtil.e("[Plutus]AdChlAdmob", "loadAdNA error: $msg")
        cb.invokeWith(FailedAdUnit(ctx, code, msg))
    })
}
