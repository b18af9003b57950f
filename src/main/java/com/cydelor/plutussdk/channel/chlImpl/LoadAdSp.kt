/*
 * Starts one AdMob ad load, choosing the ad format from param.realAdType. Each branch builds a
 * wrapper from the shared context, ad unit id and ad request, then calls its load method with
 * param and a success and failure callback that both hold cb; only the success callbacks also get
 * the wrapper and param.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.common.AdType

internal fun loadAdSP(param: AdLoadParam, admob: AdChlAdmob, cb: (AdUnit) -> Unit) {
    // Reports the missing id and skips the load below
    if (param.adUnitId.isEmpty() || admob.appId.isEmpty()) {
        cb.invokeWith(admob.defaultUnit)
        return
    }
    if (param.realAdType == AdType.NA) {
        val adWrapper = AdChlAdmob.NativeAdWrapper(admob.ctx.context, param.adUnitId, admob.adRequest)
        adWrapper.loadNative(
            param,
            NaSpSuccessCallback(admob, param, adWrapper, cb),
            NaSpFailureCallback(cb, admob),
        )
    } else if (param.realAdType == AdType.IS) {
        val adWrapper = AdChlAdmob.InterstitialAdWrapper(admob.ctx.context, param.adUnitId, admob.adRequest)
        adWrapper.loadInterstitial(
            param,
            InterstitialSpSuccessCallback(admob, param, adWrapper, cb),
            IsspFailureCallback(cb, admob),
        )
    } else {
        // Any realAdType other than NA or IS falls through to app-open loading.
        val adWrapper = AdChlAdmob.AppOpenAdWrapper(admob.ctx.context, param.adUnitId, admob.adRequest)
        adWrapper.loadAppOpen(
            param,
            success = SplashSpSuccessCallback(admob, param, adWrapper, cb),
            failure = LoadAdSpFailHandler(cb, admob),
        )
    }
}
