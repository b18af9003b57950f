/*
 * Loads an ad for the MREC slot as either an Admob banner or a native ad, chosen by
 * param.realAdType. Each branch builds a wrapper from the channel's context, the ad unit id and
 * the shared adRequest. It then starts the load with a ready handler that turns that same wrapper
 * into an AdUnit, and with an error handler that delivers a FailedAdUnit to cb.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.common.AdType

internal class LoadAdMRECTask(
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
        if (param.realAdType == AdType.BA) {
            val bannerAd = AdChlAdmob.BannerAd(
                admob.ctx.context,
                param.adUnitId,
                admob.adRequest
            )
            // The ready handler keeps bannerAd, so the unit it builds wraps the banner that
            // actually loaded.
            bannerAd.loadBanner(
                param,
                MrecBannerReadyHandler(admob, param, bannerAd, cb),
                MrecBannerErrorHandler(cb, admob)
            )
        } else if (param.realAdType == AdType.NA) {
            val nativeAd = AdChlAdmob.NativeAdWrapper(
                admob.ctx.context,
                param.adUnitId,
                admob.adRequest
            )
            nativeAd.loadNative(
                param, MrecNativeReadyHandler(admob, param, nativeAd, cb),
                MrecNativeErrorHandler(cb, admob)
            )
        } else {
            // Any other realAdType is not loaded; the callback still gets defaultUnit.
            cb.invokeWith(admob.defaultUnit)
        }

    }


}
