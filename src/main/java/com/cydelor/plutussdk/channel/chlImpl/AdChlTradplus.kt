/*
 * Connects the ad mediation layer to the TradPlus SDK for banner, rewarded, splash and
 * interstitial ads. initChannel starts the SDK if needed, and each load method builds a
 * format-specific wrapper, registers a TradPlus listener on it and starts a load. A successful
 * load wraps the wrapper in the matching AdUTradplus unit; a failed one produces a FailedAdUnit
 * carrying the TradPlus code and message, both passed to the same callback. After loading, the
 * wrappers keep ecpm, source and info up to date from TradPlus events and forward status changes
 * through the inherited listener. Showing goes through onBindActivity, and clearListener detaches
 * and destroys the native TradPlus object.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.mobileads.util.TestDeviceUtil
import com.tradplus.ads.open.TradPlusSdk
import com.tradplus.ads.open.banner.BannerAdListener
import com.tradplus.ads.open.banner.TPBanner
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import com.tradplus.ads.open.reward.RewardAdListener
import com.tradplus.ads.open.reward.TPReward
import com.tradplus.ads.open.splash.SplashAdListener
import com.tradplus.ads.open.splash.TPSplash
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusBA
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusIS
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusRW
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusSP
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.concurrence.resumeSafely
import com.cydelor.plutussdk.util.AdSdkHelper
import kotlinx.coroutines.CancellableContinuation

class AdChlTradplus(context: AdContext, appId: String) :
    AdChannel(context, appId, AdChannelType.Tradplus) {

    companion object {
        private const val TAG = "[Plutus]AdChlTradplus"
    }

    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        // In debug mode the device's advertising id is logged and registered as a TradPlus test
        // device. This runs before the init check, so it also applies when the SDK was already
        // initialised.
        if (context.sdkConfig.debugMode) {
            val gaid = AdSdkHelper.getAdvertisingId(context.context)
            LogUtil.e(TAG, "gaid = $gaid")
            TestDeviceUtil.getInstance().setNeedTestDevice(true, gaid)
        }

        // initSdk runs only when TradPlus reports it is not yet initialised, so a second channel
        // instance does not start it again. Both branches resume with Success right after this
        // check without waiting for any TradPlus init callback.
        if (!TradPlusSdk.getIsInit()) {
            TradPlusSdk.initSdk(context.context, appId);
            cb.resumeSafely(InitStatus.Success)
            return
        }

        cb.resumeSafely(InitStatus.Success)
    }

    /**
     * The BannerAd wrapper owns the TPBanner view, and AdUTradplusBA receives the whole wrapper.
     * On failure a FailedAdUnit with the TradPlus error code and message goes to the same cb, so
     * cb is the single outlet for both results.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val bannerView = BannerAd(context.context, param.adUnitId)
        bannerView.loadAd(param, success = {
            val ba = AdUTradplusBA(context, param, bannerView)
            cb.invokeWith(ba)
        }, failure = { code, msg ->
            LogUtil.e(TAG, "loadAdBA error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    /**
     * Same success and failure routing as loadBanner, with AdUTradplusRW wrapping the RewardAd.
     */
    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val rewardAd = RewardAd(context.context, param.adUnitId)
        rewardAd.loadAd(param, success = {
            val rw = AdUTradplusRW(context, param, rewardAd)
            cb.invokeWith(rw)
        }, failure = { code, msg ->
            LogUtil.e(TAG, "loadAdRW error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    /**
     * Same routing as loadBanner, with AdUTradplusSP wrapping the SplashAd.
     */
    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val splashAd = SplashAd(context.context, param.adUnitId)
        splashAd.loadAd(param, success = {
            val splash = AdUTradplusSP(context, param, splashAd)
            cb.invokeWith(splash)
        }, failure = { code, msg ->
            LogUtil.e(TAG, "loadAdSP error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    /**
     * Same routing as loadBanner, with AdUTradplusIS wrapping the InterstitialAd.
     */
    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val interAd = InterstitialAd(context.context, param.adUnitId)
        interAd.loadAd(param, success = {
            val iss = AdUTradplusIS(context, param, interAd)
            cb.invokeWith(iss)
        }, failure = { code, msg ->
            LogUtil.e(TAG, "loadAdIS error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    class BannerAd(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        /**
         * Created eagerly with the given context; the same view instance serves the first load and
         * every later refresh.
         */
        val bannerView = TPBanner(context)

        fun loadAd(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            val map = HashMap<String, Any>()
            // A missing ViewSize entry yields null and falls through to the 300x50 branch. A value
            // of any other type makes the cast throw ClassCastException.
            val viewSize = param.get("ViewSize") as AdViewSize?

            // Rectangle banners are 300x250, all others 300x50
            if (viewSize is AdViewSize.RectangleViewSize) {
                map["width"] = 300
                map["height"] = 250
            } else {
                map["width"] = 300
                map["height"] = 50
            }

            // Set before loadAd so the size chosen above applies to this request.
            bannerView.setCustomParams(map)

            bannerView.setAdListener(object : BannerAdListener {
                override fun onAdLoaded(bAdInfo: TPAdInfo?) {
                    // The e field is parsed as a Double, and a null info, null field or
                    // non-numeric text all give 0.0. For example, "1.25" becomes 1.25 and "abc"
                    // becomes 0.0. source copies c as is and may be null.
                    ecpm = bAdInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = bAdInfo?.c
                    // Report success only for the first load
                    if (!isReady) {
                        // isReady stays true afterwards. Later onAdLoaded calls, such as from
                        // refreshes, still update ecpm and source but never call success again.
                        isReady = true
                        success(this@BannerAd)
                    }
                }

                override fun onAdLoadFailed(errorInfo: TPAdError?) {
                    // A missing error object maps to code -1 and an empty message.
                    val code = errorInfo?.a() ?: -1
                    val msg = errorInfo?.b() ?: ""
                    failure(code, msg)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    // Refreshing ecpm and source on impression makes the values seen alongside
                    // Shown match the ad actually displayed, which after a refresh may differ from
                    // the load-time ad.
                    ecpm = adInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = adInfo?.c
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onBannerRefreshed() {
                    LogUtil.debug(TAG, "onBannerRefreshed")
                }

                override fun onAdShowFailed(adError: TPAdError?, adInfo: TPAdInfo?) {
                    val code = adError?.a() ?: -1
                    val msg = adError?.b() ?: ""
                    // Show failures are wrapped as AdUnitError 1001, with the TradPlus code and
                    // message embedded as text. With no error object this gives "code:-1, msg:".
                    info = AdUnitError(1001, "code:$code, msg:$msg")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

            })

            bannerView.loadAd(adUnitId)
        }

        /**
         * Teardown order matters. The TradPlus listener is detached first so no callbacks arrive
         * during destroy. The view is then removed from any parent so no layout keeps a destroyed
         * view, and only then is it destroyed.
         */
        override fun clearListener() {
            super.clearListener()
            bannerView.setAdListener(null)

            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            bannerView.onDestroy()
            listener = null
        }
    }

    class InterstitialAd(context: Context, adUnitId: String) :
        BaseAdUnit(context, adUnitId, 0.0) {
        private val interstitialAd =
            TPInterstitial(context, adUnitId)

        override fun onBindActivity(activity: Activity) {
            // The TPInterstitial loaded by loadAd is shown on the activity supplied at bind time.
            interstitialAd.showAd(activity, null);
        }

        fun loadAd(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            // The listener is registered before loadAd so no load callback can be missed.
            interstitialAd.setAdListener(object : InterstitialAdListener {
                override fun onAdLoaded(bAdInfo: TPAdInfo?) {
                    ecpm = bAdInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = bAdInfo?.c
                    // Unlike BannerAd there is no isReady guard here, so success runs on every
                    // onAdLoaded.
                    success(this@InterstitialAd)
                }

                override fun onAdFailed(errorInfo: TPAdError?) {
                    val code = errorInfo?.a() ?: -1
                    val msg = errorInfo?.b() ?: ""
                    failure(code, msg)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdVideoError(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.a() ?: -1
                    val msg = adError?.b() ?: ""
                    // Video errors during playback are reported the same way as banner show
                    // failures: AdUnitError 1001 with the TradPlus code and message embedded as
                    // text.
                    info = AdUnitError(1001, "code:$code, msg:$msg")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                // Video start and end are ignored for interstitials, whereas RewardAd maps them to
                // RewardStart and RewardEnd.
                override fun onAdVideoStart(adInfo: TPAdInfo?) {
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    ecpm = adInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = adInfo?.c
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdVideoEnd(adInfo: TPAdInfo?) {
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    // Closed is the last status forwarded for an interstitial; releasing the
                    // native object is left to clearListener.
                    listener?.invoke(AdUnit.Status.Closed)
                }

            })

            interstitialAd.loadAd()
        }

        override fun clearListener() {
            super.clearListener()
            interstitialAd.setAdListener(null)
            interstitialAd.onDestroy()
            listener = null
        }
    }

    class RewardAd(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        private val rewardAd =
            TPReward(context, adUnitId)

        /**
         * The rewarded ad is shown on the activity supplied at bind time.
         */
        override fun onBindActivity(activity: Activity) {
            rewardAd.showAd(activity, null);
        }

        fun loadAd(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            rewardAd.setAdListener(object : RewardAdListener {

                override fun onAdLoaded(bAdInfo: TPAdInfo?) {
                    ecpm = bAdInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = bAdInfo?.c
                    success(this@RewardAd)
                }

                override fun onAdFailed(errorInfo: TPAdError?) {
                    val code = errorInfo?.a() ?: -1
                    val msg = errorInfo?.b() ?: ""
                    failure(code, msg)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdVideoError(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.a() ?: -1;
                    val msg = adError?.b() ?: ""
                    info = AdUnitError(1001, "code:$code, msg:$msg")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdReward(adInfo: TPAdInfo?) {
                    // Rewarded comes only from TradPlus's reward callback and is independent of
                    // Closed, so a listener must not infer a reward from Closed alone.
                    listener?.invoke(AdUnit.Status.Rewarded)
                }

                override fun onAdVideoStart(adInfo: TPAdInfo?) {
                    // The video start and end callbacks become RewardStart and RewardEnd, giving
                    // listeners the playback span around the reward.
                    listener?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    ecpm = adInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = adInfo?.c
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdVideoEnd(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.RewardEnd)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

            })

            rewardAd.loadAd()
        }

        override fun clearListener() {
            // Detaches the TradPlus listener before destroying the TPReward so no callback reaches
            // this wrapper mid-teardown, then drops the status listener.
            rewardAd.setAdListener(null)
            rewardAd.onDestroy()
            listener = null
        }
    }

    class SplashAd(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        private val splashAd = TPSplash(context, adUnitId)
        override fun onBindActivity(activity: Activity) {
            // TPSplash.showAd takes no activity here, so the bound activity is not used for splash
            // ads.
            splashAd.showAd()
        }

        fun loadAd(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            splashAd.setAdListener(object : SplashAdListener {

                // Only the TPAdInfo is read; the TPBaseAd argument is ignored.
                override fun onAdLoaded(bAdInfo: TPAdInfo?, aInfo: TPBaseAd?) {
                    ecpm = bAdInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = bAdInfo?.c
                    success(this@SplashAd)
                }

                override fun onAdLoadFailed(errorInfo: TPAdError?) {
                    val code = errorInfo?.a() ?: -1
                    val msg = errorInfo?.b() ?: ""
                    failure(code, msg)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                // The splash show-failure callback takes its info and error in the opposite order
                // from BannerAd's, but the 1001 mapping is identical.
                override fun onAdShowFailed(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.a() ?: -1
                    val msg = adError?.b() ?: ""
                    info = AdUnitError(1001, "code:$code, msg:$msg")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    ecpm = adInfo?.e?.toDoubleOrNull() ?: 0.0
                    source = adInfo?.c

                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

            })

            // Called only after setAdListener, so the load result always reaches the listener
            // above.
            splashAd.loadAd(null)
        }

        /**
         * Same teardown as InterstitialAd: detach the listener, destroy the native splash object,
         * then drop the status listener.
         */
        override fun clearListener() {
            super.clearListener()
            splashAd.setAdListener(null)
            splashAd.onDestroy()
            listener = null
        }
    }
}
