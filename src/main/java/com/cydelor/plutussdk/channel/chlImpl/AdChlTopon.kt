/*
 * Connects the ad mediation layer to the TopOn (com.anythink) SDK. It initializes the SDK from a
 * packed app id, loads each ad format through a nested BaseAdUnit subclass that wraps one SDK
 * object, and hands the caller an AdUnit wrapper, a FailedAdUnit or defaultAdUnit. Bidding reuses
 * those loads: bid either takes a unit already stored in the param under "PendingUnit" or loads a
 * fresh one, then weighs its revenue against floorPrice. On a ready load the nested classes copy
 * ecpm and source from the SDK's top ad info, and later show events are forwarded to listener as
 * AdUnit.Status values. Banners also start a polling watchdog that resolves the load with
 * defaultAdUnit when no banner callback arrives.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.facebook.ads.AudienceNetworkAds
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdBidParam
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.createLayoutParams
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUToponBA
import com.cydelor.plutussdk.channel.unitImpl.AdUToponInterstitial
import com.cydelor.plutussdk.channel.unitImpl.AdUToponInterstitialAutoClose
import com.cydelor.plutussdk.channel.unitImpl.AdUToponNA
import com.cydelor.plutussdk.channel.unitImpl.AdUToponNative
import com.cydelor.plutussdk.channel.unitImpl.DefaultAdUnit
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.channel.unitImpl.ToponRewardUnit
import com.cydelor.plutussdk.channel.unitImpl.ToponSplashUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.completeWithValue
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.util.AdSdkHelper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import java.util.HashMap

/**
 * Channel of type AdChannelType.Topon, whose appId packs the SDK app id and app key joined by '#'.
 */
class AdChlTopon(context: AdContext, appId: String): AdChannel(context, appId, AdChannelType.Topon) {

    /**
     * Splits appId on '#': "id#key" gives id and key, while a value with no '#' becomes the id and
     * leaves the key empty. cb is completed with Success as soon as ATSDK.init returns, so no SDK
     * callback is awaited before the channel counts as initialized.
     */
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        val ids = appId.split("#")
        val atAppId = if (ids.isNotEmpty()) ids[0] else ""
        val atAppKey = if (ids.size > 1) ids[1] else ""
        context.sdkConfig.also {
            // Debug mode only: enables SDK network logging, runs the SDK integration check and
            // logs the advertising id.
            if (it.debugMode) {
                ATSDK.setNetworkLogDebug(true)
                Settings.Secure.getString(context.context.contentResolver, Settings.Secure.ANDROID_ID)
                ATSDK.integrationChecking(context.context)
                LogUtil.e(TAG, "gaid = ${AdSdkHelper.getAdvertisingId(context.context)}")
            }
        }
        // This check only logs a warning when Audience Network is not initialized, and channel
        // init goes on either way.
        if (!AudienceNetworkAds.isInitialized(context.context)) {
            LogUtil.w(TAG, "initSdk isInitialized = false")
        }
        // The start and success events bracket the ATSDK.init call, and both carry the channel
        // type value under "channel".
        val initStartEvent = AnalyticsEvent.Factory.createWithKeyValue(
            "initialize_start",
            "channel",
            type.value
        )
        context.trackEventOnce(initStartEvent)
        ATSDK.init(context.context, atAppId, atAppKey)
        val initSuccessEvent = AnalyticsEvent.Factory.createWithKeyValue(
            "initialize_success",
            "channel",
            type.value
        )
        context.trackEventOnce(initSuccessEvent)
        LogUtil.d(TAG, "[InitChl] ${type.value} success")
        cb.completeWithValue(InitStatus.Success)
    }

    /**
     * All six bid methods share bid, and the format travels inside param.
     */
    override fun bidInterstitial(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidRewarded(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidSplash(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidBanner(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidMrec(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidNative(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    /**
     * Runs inside context.launchTask. A unit found under "PendingUnit" is one that handleBidResult
     * attached to an earlier winning AdBidParam, so it is judged again without a new load. Without
     * one, loadAd supplies a fresh unit first.
     */
    private fun bid(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        context.launchTask {
            val ad = param.get<AdUnit>("PendingUnit")
            if (ad != null) {
                handleBidResult(param, ad, cb)
            } else {
                loadAd(param) { ad ->
                    handleBidResult(param, ad, cb)
                }
            }
        }
    }

    /**
     * A DefaultAdUnit means no result and bids AdBidParam.DEFAULT. Otherwise revenue is weighed
     * against floorPrice with a strict less-than. With a floor of 1.5, revenue 1.2 loses and
     * returns DEFAULT, and revenue 1.5 wins with AdBidParam(1.5, true, lambda). The lambda calls
     * ad.load(), and the unit is attached under "PendingUnit".
     */
    private fun handleBidResult(param: AdLoadParam, ad: AdUnit, cb: (AdBidParam) -> Unit) {
        if (ad is DefaultAdUnit) {
            cb.invokeWith(AdBidParam.DEFAULT)
            return
        }

        val ecpmValue = ad.revenue
        if (ecpmValue < param.floorPrice) {
            ad.load() // 无效的广告return 并将它load下
            LogUtil.e(TAG, "bidAd ${param.adType.value} error: price $ecpmValue < floorPrice ${param.floorPrice}")
            cb.invokeWith(AdBidParam.DEFAULT)
        } else {
            val res = AdBidParam(ecpmValue, true, { ad.load() })
            res.putExtra("PendingUnit", ad)
            cb.invokeWith(res)
        }
    }

    /**
     * Creates the SDK wrapper and starts the load. cb gets an AdUToponInterstitial on success, or
     * a FailedAdUnit carrying the SDK code and message on failure.
     */
    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = AdInterstitial(context.context, param.adUnitId)
        ad.loadInterstitial(param, success = {
            val unit = AdUToponInterstitial(context, param, ad)
            cb.invokeWith(unit)
        }, failure = { code, error ->
            LogUtil.e(TAG, "loadAdIS error: $error")
            cb.invokeWith(FailedAdUnit(context, code, error))
        })
    }

    /**
     * Same flow as loadInterstitial, wrapping a rewarded video as ToponRewardUnit.
     */
    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = AdRewardVideo(context.context, param.adUnitId)
        ad.loadRewardVideo(param,  success = {
            val unit = ToponRewardUnit(context, param, ad)
            cb.invokeWith(unit)
        }, failure = { code, error ->
            LogUtil.e(TAG, "loadAdRW error: $error")
            cb.invokeWith(FailedAdUnit(context, code, error))
        })
    }

    /**
     * A splash slot picks its format from realAdType. SP loads a real splash, the only load here
     * that passes floorPrice into the wrapper. NA loads a native ad wrapped as AdUToponNative, not
     * the AdUToponNA used by loadNative. IS loads an interstitial. Any other type gets
     * defaultAdUnit at once.
     */
    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        if (param.realAdType == AdType.SP) {
            val ad = AdSplash(context.context, param.adUnitId, param.floorPrice)
            ad.loadSplash(param, success = {
                val unit = ToponSplashUnit(context, param, ad)
                cb.invokeWith(unit)
            }, failure = { code, error ->
                LogUtil.e(TAG, "loadAdSP error: $error")
                cb.invokeWith(FailedAdUnit(context, code, error))
            })
        } else if (param.realAdType == AdType.NA) {
            val ad = AdNative(context.context, param.adUnitId)
            ad.loadNative(param, success = {
                val unit = AdUToponNative(context, param, ad)
                cb.invokeWith(unit)
            }, failure = { code, error ->
                LogUtil.e(TAG, "loadAdNASP error: $error")
                cb.invokeWith(FailedAdUnit(context, code, error))
            })
        } else if (param.realAdType == AdType.IS) {
            // Unlike loadInterstitial, the loaded interstitial is wrapped in an auto-closing unit.
            val ad = AdInterstitial(context.context, param.adUnitId)
            ad.loadInterstitial(param, success = {
                val unit = AdUToponInterstitialAutoClose(context, param, ad)
                cb.invokeWith(unit)
            }, failure = { code, error ->
                LogUtil.e(TAG, "loadAdISSP error: $error")
                cb.invokeWith(FailedAdUnit(context, code, error))
            })
        } else {
            //default
            cb.invokeWith(defaultAdUnit)
        }
    }

    /**
     * An MREC slot is served by a banner or a native unit depending on realAdType. Any other type
     * gets defaultAdUnit.
     */
    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        if (param.realAdType == AdType.BA) {
            loadBanner(param, cb)
        } else if (param.realAdType == AdType.NA) {
            loadNative(param, cb)
        } else {
            //default
            cb.invokeWith(defaultAdUnit)
        }
    }

    /**
     * A banner view is built with an Activity, so this runs through context.launchOnMain and uses
     * the top activity. When there is none, cb gets a FailedAdUnit with code -1 and no load
     * starts.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
            } else {
                val ad = AdBanner(activity, param.adUnitId)
                ad.loadBanner(param, success = {
                    val unit = AdUToponBA(context, param, ad)
                    cb.invokeWith(unit)
                }, failure = { code, error ->
                    LogUtil.e(TAG, "loadAdBA error: $error")
                    cb.invokeWith(FailedAdUnit(context, code, error))
                })
                // The watchdog starts right after loadAd. If a banner callback has already set
                // isReady, the watchdog ends on its first check without calling cb.
                waitLoadResultWithTimeOut(param, ad, cb)
            }
        }
    }

    /**
     * The watchdog polls every 500 ms for up to 60,000 ms, which is 120 checks. If isReady is
     * still false after that, cb receives defaultAdUnit.
     */
    private fun waitLoadResultWithTimeOut(param: AdLoadParam, ad: BaseAdUnit, cb: (AdUnit) -> Unit) {
        context.launchTask {
            var time = 0
            while (!ad.isReady && time < 60 * 1000) {
                delay(500)
                time += 500
            }
            if (!ad.isReady) {
                LogUtil.e(TAG, "[loadAd] error, server no response at long time, $param")
                // Setting isReady here makes a late banner callback skip both its success and
                // failure branches, so cb does not receive a second result after defaultAdUnit.
                ad.isReady = true
                cb.invokeWith(defaultAdUnit)
            }
        }
    }

    /**
     * Native slots load through ATNative and are wrapped as AdUToponNA. On failure, AdNative
     * clears its listener and destroys its ad right after the failure lambda has called cb.
     */
    override fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = AdNative(context.context, param.adUnitId)
        ad.loadNative(param, success = {
            val unit = AdUToponNA(context, param, ad)
            cb.invokeWith(unit)
        }, failure = { code, error ->
            LogUtil.e(TAG, "loadAdNA error: $error")
            cb.invokeWith(FailedAdUnit(context, code, error))
        })
    }

    companion object {
        private const val TAG = "[Plutus]AdChlTopon"
    }

    /**
     * Wraps a single ATBannerView whose placementId is the ad unit id. clearListener also destroys
     * that view.
     */
    class AdBanner(context: Context, adUnitId: String): BaseAdUnit(context, adUnitId, 0.0) {

        val bannerView: ATBannerView = ATBannerView(context).apply {
            placementId = adUnitId
        }

        override fun clearListener() {
            super.clearListener()
            bannerView.destroy()
        }

        /**
         * Size is given twice. localExtra sends width and height as 300 by 250 for
         * RectangleViewSize and 300 by 50 otherwise, and FrameLayout params size the view through
         * DensityUtil.dp2px. The rectangle gets a fixed 300 by 250 size, while the other banner is
         * MATCH_PARENT wide and 50 high, centered.
         */
        fun loadBanner(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            val localMap: MutableMap<String, Any> = HashMap()
            val adViewSize = param.get<AdViewSize>("ViewSize")
            val w: Int
            val h: Int
            if (adViewSize is AdViewSize.RectangleViewSize) {
                localMap["width"] = 300
                localMap["height"] = 250
                w = DensityUtil.dp2px(context, 300f)
                h = DensityUtil.dp2px(context, 250f)
            } else {
                localMap["width"] = 300
                localMap["height"] = 50
                h = DensityUtil.dp2px(context, 50f)
                w = ViewGroup.LayoutParams.MATCH_PARENT
            }
            bannerView.localExtra = localMap

            val lp = FrameLayout.LayoutParams(w, h).apply {
                gravity = Gravity.CENTER
            }
            bannerView.layoutParams = lp

            bannerView.setBannerAdListener(object: ATBannerListener {
                override fun onBannerLoaded() {
                    LogUtil.d(TAG, "onBannerLoaded")
                    // A load callback alone does not count: checkAdStatus decides, and a status
                    // that is not ready is reported as failure -1 "no ad load".
                    val adStatus =  bannerView.checkAdStatus()
                    if (adStatus.isReady) {
                        LogUtil.d(TAG, "onBannerLoaded ready")
                        val atTopAdInfo = adStatus.atTopAdInfo
                        // ecpm falls back to 0.0 and source to null when the SDK gives no top ad
                        // info.
                        ecpm = atTopAdInfo?.ecpm ?: 0.0
                        source = atTopAdInfo?.adNetworkType
                        // Once the ad is ready, createLayoutParams rebuilds the layout from the
                        // requested AdViewSize, replacing the provisional params set before
                        // loadAd.
                        bannerView.layoutParams = createLayoutParams(context, adViewSize)
                        // isReady is set before calling back, and every callback is guarded by
                        // isReady. This keeps the banner callbacks and the watchdog from
                        // reporting twice.
                        if (!isReady) {
                            isReady = true
                            success(this@AdBanner)
                        }
                    } else {
                        LogUtil.d(TAG, "onBannerLoaded, failure")
                        if (!isReady) {
                            isReady = true
                            failure(-1, "no ad load")
                        }
                    }
                }

                // Shares the isReady guard with onBannerLoaded and the watchdog. A null error
                // reports its message as an empty string.
                override fun onBannerFailed(p0: AdError?) {
                    LogUtil.d(TAG, "onBannerFailed")
                    if (!isReady) {
                        isReady = true
                        failure(-1, p0?.fullErrorInfo ?: "")
                    }
                }

                // Click and show events reach listener whether or not the load was reported. Close
                // and auto-refresh callbacks are ignored.
                override fun onBannerClicked(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onBannerShow(p0: ATAdInfo?) {
                    LogUtil.d(TAG, "onBannerShow")
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onBannerClose(p0: ATAdInfo?) {
                }

                override fun onBannerAutoRefreshFail(p0: AdError?) {
                }

                override fun onBannerAutoRefreshed(p0: ATAdInfo?) {
                }
            })
            LogUtil.d(TAG, "banner start loadAd")
            bannerView.loadAd()
        }
    }

    /**
     * Wraps one ATInterstitial, and the ad is shown only when an activity is bound through
     * onBindActivity.
     */
    class AdInterstitial(context: Context, adUnitId: String): BaseAdUnit(context, adUnitId, 0.0) {

        val interstitialAd = ATInterstitial(context, adUnitId)

        override fun onBindActivity(activity: Activity) {
            interstitialAd.show(activity)
        }

        /**
         * isReady is set on every load outcome, including failure, so here it marks that a result
         * arrived rather than that the ad can show. No guard is kept, so each SDK load callback
         * reaches success or failure directly.
         */
        fun loadInterstitial(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            interstitialAd.setAdListener(object: ATInterstitialListener {
                override fun onInterstitialAdLoaded() {
                    isReady = true
                    val adStatus =  interstitialAd.checkAdStatus()
                    if (adStatus.isReady) {
                        val atTopAdInfo = adStatus.atTopAdInfo
                        ecpm = atTopAdInfo?.ecpm ?: 0.0
                        source = atTopAdInfo?.adNetworkType
                        LogUtil.d(TAG, "AdInterstitial onInterstitialAdLoaded revenue: $ecpm" + "vChlName:$source")
                        success(this@AdInterstitial)
                    } else {
                        failure(-1, "no ad load")
                    }
                }

                override fun onInterstitialAdLoadFail(adError: AdError?) {
                    isReady = true
                    failure(-1, adError?.fullErrorInfo ?: "")
                }

                // Click, show and close are forwarded to listener. Video start and end events are
                // ignored.
                override fun onInterstitialAdClicked(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onInterstitialAdShow(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onInterstitialAdClose(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onInterstitialAdVideoStart(p0: ATAdInfo?) {

                }

                override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) {
                }

                override fun onInterstitialAdVideoError(adError: AdError?) {
                    // info is filled in before ShowFailed is sent, so a listener can read the
                    // cause. 1001 is the code this unit uses for show failures.
                    info = AdUnitError(1001, "code:${adError?.code}, msg:${adError?.fullErrorInfo ?: ""}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }
            })
            interstitialAd.load()
        }

    }

    /**
     * nativeAd stays null until a load callback reads it from ATNative, and clearListener destroys
     * it and sets it back to null.
     */
    class AdNative(context: Context, adUnitId: String): BaseAdUnit(context, adUnitId, 0.0) {

        var nativeAd: NativeAd? = null

        private val atNative: ATNative = ATNative(context, adUnitId, null)

        override fun clearListener() {
            super.clearListener()
            nativeAd?.destory()
            nativeAd = null
        }

        fun loadNative(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            atNative.setAdListener(object: ATNativeNetworkListener {
                override fun onNativeAdLoaded() {
                    isReady = true
                    val adStatus = atNative.checkAdStatus()
                    nativeAd = atNative.nativeAd
                    LogUtil.d(TAG, "[AdLoad] onNativeAdLoaded, ad ready: ${adStatus.isReady}, nativeAd: $nativeAd")
                    // Success needs both a ready status and a non-null NativeAd. Any other outcome
                    // reports failure and then clears the unit, so nativeAd is destroyed.
                    if (adStatus.isReady && nativeAd != null) {
                        ecpm = nativeAd?.adInfo?.ecpm ?: 0.0
                        source = nativeAd?.adInfo?.adNetworkType
                        success(this@AdNative)
                    } else {
                        failure(-1, "no ad load")
                        clearListener()
                    }
                }

                override fun onNativeAdLoadFail(adError: AdError?) {
                    LogUtil.e(TAG, "[AdLoad] onNativeAdLoadFail, code: ${adError?.code}, msg: ${adError?.fullErrorInfo}")
                    isReady = true
                    failure(-1, adError?.fullErrorInfo ?: "")
                    clearListener()
                }
            })
            atNative.makeAdRequest()
        }

    }

    /**
     * Follows the same load pattern as AdInterstitial and adds reward events.
     */
    class AdRewardVideo(context: Context, adUnitId: String): BaseAdUnit(context, adUnitId, 0.0) {

        val rewardVideoAd: ATRewardVideoAd = ATRewardVideoAd(context, adUnitId)

        override fun onBindActivity(activity: Activity) {
            rewardVideoAd.show(activity)
        }

        fun loadRewardVideo(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            rewardVideoAd.setAdListener(object: ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    isReady = true
                    val adStatus = rewardVideoAd.checkAdStatus()
                    if (adStatus.isReady) {
                        val atTopAdInfo = adStatus.atTopAdInfo
                        ecpm = atTopAdInfo?.ecpm ?: 0.0
                        source = atTopAdInfo?.adNetworkType
                        LogUtil.d(TAG, "AdRewarded onRewardedVideoAdLoaded revenue: $ecpm" + "vChlName:$source")
                        success(this@AdRewardVideo)
                    } else {
                        failure(-1, "no ad load")
                    }
                }

                // isReady is set on failure too, and a null error reports an empty message.
                override fun onRewardedVideoAdFailed(adError: AdError?) {
                    isReady = true
                    adError?.printStackTrace()
                    failure(-1, adError?.fullErrorInfo ?: "")
                }

                // Play start sends Shown and then RewardStart. onReward sends Rewarded separately
                // from play end.
                override fun onRewardedVideoAdPlayStart(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Shown)
                    listener?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onRewardedVideoAdPlayEnd(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.RewardEnd)
                }

                override fun onRewardedVideoAdPlayFailed(adError: AdError?, p1: ATAdInfo?) {
                    // Uses the same 1001 show-failure code and message format as the interstitial
                    // video error.
                    info = AdUnitError(1001, "code:${adError?.code}, msg:${adError?.fullErrorInfo ?: ""}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onRewardedVideoAdClosed(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onRewardedVideoAdPlayClicked(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onReward(p0: ATAdInfo?) {
                    listener?.invoke(AdUnit.Status.Rewarded)
                }
            })
            rewardVideoAd.load()
        }

    }

    /**
     * The only wrapper given a real floor price. splashAd is created in loadSplash, so
     * onBindActivity and the listener need loadSplash to have run first. The container must come
     * through setContainer before the unit is shown. Nothing in this class sets isReady.
     */
    class AdSplash(context: Context, adUnitId: String, floorPrice: Double): BaseAdUnit(context, adUnitId, floorPrice) {

        var splashAd: ATSplashAd? = null
            private set

        private var container: ViewGroup? = null

        override fun clearListener() {
            super.clearListener()
            container = null
        }

        /**
         * Without a container, ShowFailed is sent. With a container but an ad that is not ready,
         * nothing is shown and no status is sent.
         */
        override fun onBindActivity(activity: Activity) {
            LogUtil.d(TAG, "AdSplash show")
            container?.also { container ->
                if (splashAd!!.isAdReady) {
                    splashAd!!.show(activity, container)
                }
            } ?: let {
                listener?.invoke(AdUnit.Status.ShowFailed)
            }
        }

        fun loadSplash(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            val splashAdListener = object : ATSplashAdListener {
                // A load flagged with isTimeout true makes no callback here, since timeouts reach
                // the caller through onAdLoadTimeout.
                override fun onAdLoaded(isTimeout: Boolean) {
                    LogUtil.d(TAG, "AdSplash onAdLoaded isTimeout: $isTimeout")
                    if (!isTimeout) {
                        val adStatus = splashAd!!.checkAdStatus()
                        if (adStatus.isReady) {
                            val atTopAdInfo = adStatus.atTopAdInfo
                            ecpm = atTopAdInfo?.ecpm ?: 0.0
                            source = atTopAdInfo?.adNetworkType
                            success.invoke(this@AdSplash)
                        } else {
                            failure.invoke(-1, "no ad load")
                        }
                    }
                }

                override fun onAdLoadTimeout() {
                    failure.invoke(-1, "load timeout")
                }

                override fun onAdClick(p0: ATAdInfo?) {
                    LogUtil.d(TAG, "AdSplash onAdClick")
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdDismiss(p0: ATAdInfo?, p1: ATSplashAdExtraInfo?) {
                    LogUtil.d(TAG, "AdSplash onAdDismiss")
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdShow(p0: ATAdInfo?) {
                    LogUtil.d(TAG, "AdSplash onAdShow")
                    listener?.invoke(AdUnit.Status.Shown)
                }

                // A null error is reported as an empty message with code -1, like the other
                // failure paths in this file.
                override fun onNoAdError(adError: AdError?) {
                    failure.invoke(-1, adError?.fullErrorInfo ?: "")
                }
            }
            // splashAd is assigned before loadAd starts, so the listener's splashAd!! calls find
            // it set.
            splashAd = ATSplashAd(context, adUnitId, splashAdListener, 20000, "")
            splashAd!!.loadAd()
            LogUtil.d(TAG, "AdSplash loadAd")
        }

        /**
         * Pass null to drop the container. clearListener also sets it to null, after which
         * onBindActivity reports ShowFailed.
         */
        fun setContainer(container: ViewGroup?) {
            this.container  = container
        }

    }
}
