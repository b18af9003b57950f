/*
 * Adapts the Pangle (PAG) SDK to the AdChannel contract. It initializes the SDK, then loads
 * banner, interstitial, MREC, native, rewarded and splash ads through per-format wrapper classes.
 * Each load* method either reuses a unit stored under the PendingUnit extra or creates a wrapper.
 * The wrapper's load callback ends in either a concrete unit or defaultAdUnit. All bid* methods
 * funnel into launchBid, which loads a unit and reports its revenue with the unit attached.
 * Wrappers keep the loaded SDK ad object and translate SDK interaction callbacks into
 * AdUnit.Status events through the base listener.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdBidParam
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.createLayoutParams
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUPangle
import com.cydelor.plutussdk.channel.unitImpl.AdUPangleBA
import com.cydelor.plutussdk.channel.unitImpl.AdUPangleNA
import com.cydelor.plutussdk.channel.unitImpl.DefaultAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.completeWithValue
import com.cydelor.plutussdk.event.AnalyticsEvent
import kotlinx.coroutines.CancellableContinuation

/**
 * appId goes to the base class and is later passed to PAGConfig in initChannel.
 */
class AdChlPangle(context: AdContext, appId: String) :
    AdChannel(context, appId, AdChannelType.Pangle) {

    /**
     * Loads the ad inside context.launchTask and turns the result into a bid. Revenue comes from
     * the loaded unit, and the flag is false only when the load fell back to a DefaultAdUnit. The
     * unit itself rides along under PendingUnit, the key every load* method checks first.
     */
    private fun launchBid(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        context.launchTask {
            loadAd(param) { cb.invokeWith(AdBidParam(it.revenue, it !is DefaultAdUnit).apply { putExtra("PendingUnit", it) }) }
        }
    }

    /**
     * The format plays no part here; every bid* override delegates to launchBid in the same way.
     */
    override fun bidBanner(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun bidInterstitial(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun bidMrec(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun bidNative(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun bidRewarded(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun bidSplash(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        return launchBid(param, cb)
    }

    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        // A unit already carried under PendingUnit is handed back as is, with no new SDK request.
        // The return ends the method so no second load starts.
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        val adWrapper =
            BannerAdWrapper(context.context, param.adUnitId, param.floorPrice)
        // On success, launchOnMain moves to the main thread before AdUPangleBA is built. A load
        // error or a floor miss yields defaultAdUnit, and the error code and message are dropped.
        adWrapper.loadBannerAd(
            param,
            { context.launchOnMain { cb.invokeWith(AdUPangleBA(context, param, adWrapper)) } },
            { _, _ -> cb.invokeWith(defaultAdUnit) }
        )
    }

    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        val adWrapper =
            InterstitialAdWrapper(context.context, param.adUnitId, param.floorPrice)
        // Unlike the banner and native paths, success here calls cb directly on the SDK callback's
        // thread, without launchOnMain.
        adWrapper.loadInterstitialAd(
            param,
            { cb.invokeWith(AdUPangle(context, param, adWrapper)) },
            { _, _ -> cb.invokeWith(defaultAdUnit) }
        )
    }

    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        // The MREC slot is served by a banner or a native ad, depending on realAdType. Any other
        // type yields defaultAdUnit.
        if (param.realAdType == AdType.BA) {
            val adWrapper =
                BannerAdWrapper(context.context, param.adUnitId, param.floorPrice)
            adWrapper.loadBannerAd(
                param,
                { context.launchOnMain { cb.invokeWith(AdUPangleBA(context, param, adWrapper)) } },
                { _, _ -> cb.invokeWith(defaultAdUnit) }
            )
        } else if (param.realAdType == AdType.NA) {
            val adWrapper =
                NativeAdWrapper(context.context, param.adUnitId, param.floorPrice)
            adWrapper.loadNativeAd(
                param,
                { context.launchOnMain { cb.invokeWith(AdUPangleNA(context, param, adWrapper)) } },
                { _, _ -> cb.invokeWith(defaultAdUnit) }
            )
        } else {
            cb.invokeWith(defaultAdUnit)
        }
    }

    override fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        val adWrapper =
            NativeAdWrapper(context.context, param.adUnitId, param.floorPrice)
        // Same flow as the native branch of loadMrec, including the main-thread hop before
        // AdUPangleNA is built.
        adWrapper.loadNativeAd(
            param,
            { context.launchOnMain { cb.invokeWith(AdUPangleNA(context, param, adWrapper)) } },
            { _, _ -> cb.invokeWith(defaultAdUnit) }
        )
    }

    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        val adWrapper =
            RewardedAdWrapper(context.context, param.adUnitId, param.floorPrice)
        // Floor filtering happens inside loadRewardedAd, so reaching success means the parsed
        // price met param.floorPrice.
        adWrapper.loadRewardedAd(
            param,
            { cb.invokeWith(AdUPangle(context, param, adWrapper)) },
            { _, _ -> cb.invokeWith(defaultAdUnit) }
        )
    }

    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        param.get<AdUnit>("PendingUnit")?.let {
            return cb.invokeWith(it)
        }
        // Only realAdType NA switches to a native load. Every other value, including ones loadMrec
        // turns away, goes to an app-open request.
        if (param.realAdType == AdType.NA) {
            // 配置为原生，走原生
            val adWrapper =
                NativeAdWrapper(context.context, param.adUnitId, param.floorPrice)
            adWrapper.loadNativeAd(
                param,
                { context.launchOnMain { cb.invokeWith(AdUPangleNA(context, param, adWrapper)) } },
                { _, _ -> cb.invokeWith(defaultAdUnit) }
            )
        } else {
            val adWrapper =
                AppOpenAdWrapper(context.context, param.adUnitId, param.floorPrice)
            // AppOpenAdWrapper never compares a price with the floor, so any loaded app-open ad
            // becomes an AdUPangle unit.
            adWrapper.loadAppOpenAd(param, {
                val adUnit = AdUPangle(context,
                    param,
                    adWrapper
                )
                cb.invokeWith(adUnit)
            }, { _, _ -> cb.invokeWith(defaultAdUnit) })
        }
    }

    override fun initChannel(cb: CancellableContinuation<AdChannel.InitStatus>) {
        // If the SDK already reports a successful init, the continuation completes at once and
        // neither the config nor the initialize_start event is produced.
        if (PAGSdk.isInitSuccess()) {
            LogUtil.log(TAG, "[InitChl] ${type.value} has been init")
            cb.completeWithValue(AdChannel.InitStatus.Success)
            return
        }

        // Config and init run on the main thread through launchOnMain. The continuation completes
        // later, from the SDK callback, not when this method returns.
        context.launchOnMain {
            val builder = PAGConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用 TextureView 控件播放视频
                .debugLog(context.sdkConfig.debugMode)
                .setPackageName(context.context.applicationInfo.packageName)
            // GDPR consent is set only when userConsent is known: true maps to 1 and false to 0,
            // while null leaves the SDK default untouched.
            userConsent?.also {
                if (it) {
                    builder.setGDPRConsent(1)
                } else {
                    builder.setGDPRConsent(0)
                }
            }
            // ageRestricted follows the same tri-state pattern for the child-directed flag.
            ageRestricted?.also {
                if (it) {
                    builder.setChildDirected(1)
                } else {
                    builder.setChildDirected(0)
                }
            }
            // Tracked before PAGSdk.init, so the start event precedes any success or failure
            // outcome.
            context.trackEventOnce(
                AnalyticsEvent.Factory.createWithKeyValue("initialize_start",
                    "channel",
                    type.value
                )
            )
            PAGSdk.init(
                context.context,
                builder.build(),
                object : PAGSdk.PAGInitCallback {
                    override fun success() {
                        cb.completeWithValue(AdChannel.InitStatus.Success)
                    }

                    // Failure is logged with the SDK code and message and mapped to
                    // InitStatus.Failure; the code itself does not reach the caller.
                    override fun fail(code: Int, msg: String?) {
                        LogUtil.log(TAG, "[InitChl] ${type.value} init failed, code:$code, msg:$msg")
                        cb.completeWithValue(AdChannel.InitStatus.Failure)
                    }
                }
            )
        }
    }

    /**
     * Holds one PAGRewardedAd. rewardedAd stays null until a load succeeds, so before that both
     * onBindActivity and onPriced do nothing.
     */
    class RewardedAdWrapper(context: Context, adUnitId: String, price: Double) :
        AdChannel.BaseAdUnit(context, adUnitId, price) {

        private var rewardedAd: PAGRewardedAd? = null

        override fun onBindActivity(activity: Activity) {
            // The interaction listener is attached immediately before show(), so callbacks from
            // this showing reach the base listener. If listener is null, the events are dropped.
            rewardedAd?.setAdInteractionListener(object : PAGRewardedAdInteractionListener {
                override fun onAdDismissed() {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onUserEarnedReward(item: PAGRewardItem) {
                    listener?.invoke(AdUnit.Status.Rewarded)
                }

                override fun onUserEarnedRewardFail(code: Int, msg: String?) {
                    // A reward failure stores an AdUnitError with code 1001 and the SDK details in
                    // info, then reports ShowFailed.
                    info = AdUnitError(1001, "code:${code}, msg:$msg")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdShowed() {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            })
            rewardedAd?.show(activity)
        }

        /**
         * Passes the auction outcome to the SDK ad: win(price) on a win, otherwise loss(price)
         * with empty extra strings.
         */
        override fun onPriced(price: Double, isWin: Boolean) {
            if (isWin) {
                rewardedAd?.win(price)
            } else {
                rewardedAd?.loss(price, "", "")
            }
        }

        fun loadRewardedAd(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) =
            PAGRewardedAd.loadAd(
                adUnitId,
                PAGRewardedRequest(),
                object : PAGRewardedAdLoadListener {
                    override fun onAdLoaded(ad: PAGRewardedAd) {
                        rewardedAd = ad
                        // The SDK price is read from mediaExtraInfo as text and parsed; a missing
                        // or non-numeric value becomes 0.0. Example: "1.5" against a floor of 1.0
                        // passes. Against a floor of 2.0, 1.5 < 2.0 fails.
                        ecpm = ad.mediaExtraInfo["price"]?.toString()?.toDoubleOrNull() ?: 0.0
                        if (ecpm >= price) {
                            success(this@RewardedAdWrapper)
                        } else {
                            // On a floor miss, the SDK is told it lost at the floor price held in
                            // price and the listeners are cleared. failure then gets code -1,
                            // which the load* callers turn into defaultAdUnit.
                            onPriced(price, false)
                            clearListener()
                            failure(-1, "load price < floor price")
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        // A null SDK message becomes an empty string before it reaches failure.
                        failure(code, message ?: "")
                    }
                }
            )
    }

    /**
     * Unlike the other wrappers, this one neither sets ecpm nor overrides onPriced, so pricing
     * calls fall to the base class behavior.
     */
    class AppOpenAdWrapper(context: Context, adUnitId: String, price: Double) :
        AdChannel.BaseAdUnit(context, adUnitId, price) {

        private var appOpenAd: PAGAppOpenAd? = null

        override fun onBindActivity(activity: Activity) {
            appOpenAd?.setAdInteractionListener(object : PAGAppOpenAdInteractionListener {
                override fun onAdDismissed() {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdShowed() {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            })
            appOpenAd?.show(activity)
        }

        fun loadAppOpenAd(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) =
            PAGAppOpenAd.loadAd(
                adUnitId,
                PAGAppOpenRequest(),
                object : PAGAppOpenAdLoadListener {
                    override fun onAdLoaded(ad: PAGAppOpenAd) {
                        appOpenAd = ad
                        success(this@AppOpenAdWrapper)
                    }

                    override fun onError(code: Int, message: String?) {
                        failure(code, message ?: "")
                    }
                })
    }


    class NativeAdWrapper(context: Context, adUnitId: String, price: Double) :
        AdChannel.BaseAdUnit(context, adUnitId, price) {
        private var nativeAd: PAGNativeAd? = null

        /**
         * Throws NullPointerException before a successful load. The load* methods build
         * AdUPangleNA only from the success callback, after nativeAd is set.
         */
        fun requireNativeAd() = nativeAd!!

        override fun onPriced(price: Double, isWin: Boolean) {
            if (isWin) {
                nativeAd?.win(price)
            } else {
                nativeAd?.loss(price, "", "")
            }
        }

        fun loadNativeAd(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) =
            PAGNativeAd.loadAd(
                adUnitId,
                PAGNativeRequest(),
                object : PAGNativeAdLoadListener {
                    override fun onAdLoaded(ad: PAGNativeAd) {
                        nativeAd = ad
                        // Same price gate as the rewarded wrapper: a parsed price at or above the
                        // floor succeeds; otherwise there is a loss report, the listeners are
                        // cleared, and failure gets -1.
                        ecpm = ad.mediaExtraInfo["price"]?.toString()?.toDoubleOrNull() ?: 0.0
                        if (ecpm >= price) {
                            success(this@NativeAdWrapper)
                        } else {
                            onPriced(price, false)
                            clearListener()
                            failure(-1, "load price < floor price")
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        failure(code, message ?: "")
                    }
                })
    }

    class BannerAdWrapper(
        context: Context, adUnitId: String, price: Double
    ) : AdChannel.BaseAdUnit(context, adUnitId, price) {
        private var bannerAd: PAGBannerAd? = null

        // Set when the banner is shown before a listener is attached
        var pendingShow: Boolean = false

        /**
         * Empty override, so the base release step does nothing for banners; the SDK banner is
         * destroyed in clearListener instead.
         */
        override fun onRelease() {}

        fun requireBannerAd() = bannerAd!!

        /**
         * Besides dropping the base listener, this destroys the SDK banner, so a cleared wrapper
         * has no live banner left to show.
         */
        override fun clearListener() {
            super.clearListener()
            bannerAd?.destroy()
        }

        override fun onPriced(price: Double, isWin: Boolean) {
            if (isWin) {
                bannerAd?.win(price)
            } else {
                bannerAd?.loss(price, "", "")
            }
        }

        fun loadBannerAd(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            val viewSize = param.get<AdViewSize>("ViewSize")
            // A RectangleViewSize selects 300x250. Any other size, or a missing ViewSize extra,
            // selects 320x50.
            val pagBannerSize = if (viewSize is AdViewSize.RectangleViewSize) {
                PAGBannerSize.BANNER_W_300_H_250
            } else {
                PAGBannerSize.BANNER_W_320_H_50
            }
            val bannerRequest = PAGBannerRequest(pagBannerSize)
            val interactionListener = object : PAGBannerAdInteractionListener {
                override fun onAdShowed() {
                    if (listener == null) {
                        pendingShow = true
                    } else {
                        // With a listener present, the pending flag is reset and Shown is
                        // delivered immediately.
                        pendingShow = false
                        listener?.invoke(AdUnit.Status.Shown)
                    }
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                // Banner dismissal is not forwarded as a status.
                override fun onAdDismissed() {}
            }
            val loadListener = object : PAGBannerAdLoadListener {
                override fun onAdLoaded(ad: PAGBannerAd) {
                    bannerAd = ad
                    // Attached right after load and before the price check, so banner impressions
                    // are reported without any onBindActivity step.
                    ad.setAdInteractionListener(interactionListener)
                    ecpm = ad.mediaExtraInfo["price"]?.toString()?.toDoubleOrNull() ?: 0.0
                    // Success needs both a price at or above the floor and a non-null banner view.
                    // If either is missing, the same loss report and failure -1 follow.
                    if (ecpm >= price && bannerAd?.bannerView != null) {
                        // Layout params come from createLayoutParams with the requested ViewSize,
                        // so the view is sized before the unit is handed out.
                        bannerAd?.bannerView?.layoutParams =
                            createLayoutParams(context, viewSize)
                        success(this@BannerAdWrapper)
                    } else {
                        onPriced(price, false)
                        clearListener()
                        failure(-1, "load price < floor price")
                    }
                }

                override fun onError(code: Int, message: String?) {
                    failure(code, message ?: "")
                }
            }
            // Both listeners are built before the load because the SDK may call them as soon as
            // the load finishes.
            PAGBannerAd.loadAd(adUnitId, bannerRequest, loadListener)
        }
    }

    /**
     * Same shape as RewardedAdWrapper, but without reward callbacks; interstitialAd stays null
     * until a load succeeds.
     */
    class InterstitialAdWrapper(context: Context, adUnitId: String, price: Double) :
        AdChannel.BaseAdUnit(context, adUnitId, price) {

        private var interstitialAd: PAGInterstitialAd? = null

        override fun onBindActivity(activity: Activity) {
            interstitialAd?.setAdInteractionListener(object :
                PAGInterstitialAdInteractionListener {
                override fun onAdDismissed() {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdShowed() {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            })
            // show() runs only after the listener is in place, so the Shown and Closed events have
            // a receiver.
            interstitialAd?.show(activity)
        }

        override fun onPriced(price: Double, isWin: Boolean) {
            if (isWin) {
                interstitialAd?.win(price)
            } else {
                interstitialAd?.loss(price, "", "")
            }
        }

        fun loadInterstitialAd(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) =
            PAGInterstitialAd.loadAd(
                adUnitId,
                PAGInterstitialRequest(),
                object : PAGInterstitialAdLoadListener {
                    override fun onAdLoaded(ad: PAGInterstitialAd) {
                        interstitialAd = ad
                        // Same parse-and-compare as the other wrappers: for example, a price of
                        // "0.8" against a floor of 1.0 reports a loss, clears the listeners, and
                        // fails with -1.
                        ecpm = ad.mediaExtraInfo["price"]?.toString()?.toDoubleOrNull() ?: 0.0
                        if (ecpm >= price) {
                            success(this@InterstitialAdWrapper)
                        } else {
                            onPriced(price, false)
                            clearListener()
                            failure(-1, "load price < floor price")
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        failure(code, message ?: "")
                    }
                }
            )
    }

    /**
     * TAG prefixes the log lines written by initChannel.
     */
    companion object {
        private const val TAG = "[Plutus]AdChlPangle"
    }
}
