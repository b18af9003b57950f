package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith

internal class LoadAdISTask(
    private val param: AdLoadParam,
    private val admob: AdChlAdmob,
    private val cb: (AdUnit) -> Unit
) {

    fun run() {
        // With an empty ad unit id or app id, nothing is requested and the callback gets defaultUnit.
        if (param.adUnitId.isEmpty() || admob.appId.isEmpty()) {
            cb.invokeWith(admob.defaultUnit)
            return
        }
        val adWrapper = AdChlAdmob.InterstitialAdWrapper(
            admob.ctx.context,
            param.adUnitId,
            admob.adRequest
        )
        // Success and failure both end in the callback, through IsReadyHandler and IsErrorHandler.
        adWrapper.loadInterstitial(
            param, IsReadyHandler(admob, param, adWrapper, cb), IsErrorHandler(cb, admob)
        )
    }
}
