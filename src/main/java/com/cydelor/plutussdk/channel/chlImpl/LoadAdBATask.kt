package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith

internal class LoadAdBATask(
    private val param: AdLoadParam,
    private val admob: AdChlAdmob,
    private val cb: (AdUnit) -> Unit
) {

    fun run() {
        // With an empty ad unit id or app id, no banner is requested and the callback gets the
        // channel's defaultUnit.
        if (param.adUnitId.isEmpty() || admob.appId.isEmpty()) {
            cb.invokeWith(admob.defaultUnit)
            return
        }
        val adWrapper = AdChlAdmob.BannerAd(admob.ctx.context,
                                            param.adUnitId,
                                            admob.adRequest)
        // Success and failure both end in the callback, through BaReadyHandler and BaErrorHandler.
        adWrapper.loadBanner(
            param, BaReadyHandler(admob, param, adWrapper, cb), BaErrorHandler(cb, admob)
        )
    }
}
