package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.common.AdType

internal fun loadAdSP(param: AdLoadParam, admob: AdChlAdmob, cb: (AdUnit) -> Unit) {
    // Reports the missing id but still goes on with the load below
    if (param.adUnitId.isEmpty() || admob.appIdOf().isEmpty()) {
        cb.invokeWith(admob.unitImplOf())
    }
    if (param.realAdType == AdType.NA) {
        // A new wrapper is built for each load and is also handed to the success handler along
        // with param and cb.
        val adWrapper = AdChlAdmob.NativeAdWrapper(admob.ctx.configStore, param.adUnitId, admob.adrequestOf())
        adWrapper.loadNativeAd(
            param,
            LoadAdSpNativeSuccess(admob, param, adWrapper, cb),
            LoadAdSpNativeFail(cb, admob),
        )
    } else if (param.realAdType == AdType.IS) {
        val adWrapper = AdChlAdmob.InterstitialAdWrapper(admob.ctx.configStore, param.adUnitId, admob.adrequestOf())
        adWrapper.loadInterstitial(
            param,
            LoadAdSpInterstitialSuccess(admob, param, adWrapper, cb),
            LoadAdSpInterstitialFail(cb, admob),
        )
    } else {
        // Every realAdType other than NA and IS, including any unrecognised type, is loaded as an
        // app-open ad.
        val adWrapper = AdChlAdmob.AppOpenAdWrapper(admob.ctx.configStore, param.adUnitId, admob.adrequestOf())
        // App-open failures go through the shared LoadAdSpFailHandler.
        adWrapper.loadAppOpen(
            param,
            onLoadSuccess = LoadAdSpAppOpenSuccess(admob, param, adWrapper, cb),
            onLoadFail = LoadAdSpFailHandler(cb, admob),
        )
    }
}
