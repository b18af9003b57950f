/*
 * Connects the ad SDK to AppLovin MAX and can add an Amazon bid before each MAX load. initChannel
 * splits the channel app id on '#' into a MAX key and an optional Amazon app id. It registers
 * Amazon when that id is present, then completes the continuation once the MAX SDK reports that it
 * is initialized. It also stores the SDK in the shared LoadHelper, which every unit constructor
 * reads, so initChannel must run before any load. Each loadX method builds a unit class, wires a
 * MAX listener that turns MAX events into AdUnit.Status values, and hands the caller either a
 * success wrapper or a FailedAdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUMax
import com.cydelor.plutussdk.channel.unitImpl.AdUMaxBA
import com.cydelor.plutussdk.channel.unitImpl.AdUMaxMREC
import com.cydelor.plutussdk.channel.unitImpl.AdUMaxNA
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.channel.unitImpl.MaxNativeUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.completeWithValue
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.util.DisplayUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

/**
 * One channel instance owns a single LoadHelper that every unit it creates shares, so the SDK
 * reference and the list of Amazon slot ids already requested are common to all loads made through
 * this channel.
 */
@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class AdChlMax(context: AdContext, appId: String) :
    AdChannel(context, appId, AdChannelType.Max) {
    companion object {
        private const val TAG = "[Plutus]AdChlMax"
    }

    /**
     * Filled in by initChannel. Each AdChlMaxBase constructor dereferences loadHelper.sdk with !!,
     * so building any unit before initChannel has run throws.
     */
    private val loadHelper = LoadHelper()

    /**
     * appId has the form maxKey#amazonAppId. For example 'abc#123' gives the MAX key 'abc' and the
     * Amazon id '123', while a plain 'abc' skips the whole Amazon setup.
     */
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        val sdkSettings = AppLovinSdkSettings(context.context)
        val appIds = appId.split("#")
        val maxAppId = if (appIds.isNotEmpty()) appIds[0] else ""
        val amazonAppId = if (appIds.size > 1) appIds[1] else ""
        // Amazon is registered before the MAX SDK instance is fetched and initialized, and is told
        // that its bids are mediated through MAX. Amazon test mode and logging follow the SDK's
        // debugMode flag.
        if (amazonAppId.isNotEmpty()) {
            LogUtil.w(TAG, "[InitChl] has Amazon")
            //公共信息
            AdRegistration.getInstance(amazonAppId, context.context)
            AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"));
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            //调试信息True/false
            AdRegistration.enableTesting(context.sdkConfig.debugMode)
            AdRegistration.enableLogging(context.sdkConfig.debugMode)
        }
        val sdk = AppLovinSdk.getInstance(maxAppId, sdkSettings, this.context.context)
        // Stored before initialization finishes, so units created after this point already see the
        // SDK even while initializeSdk is still pending.
        loadHelper.sdk = sdk;

        // 关闭这些广告格式的自动重试
        sdk.settings.setExtraParameter(
            "disable_auto_retry_ad_formats",
            "${MaxAdFormat.MREC.label},${MaxAdFormat.BANNER.label},${MaxAdFormat.LEADER.label},${MaxAdFormat.INTERSTITIAL.label},${MaxAdFormat.NATIVE.label},${MaxAdFormat.REWARDED.label},${MaxAdFormat.REWARDED_INTERSTITIAL.label}"
        )
        sdk.setMediationProvider("max")
        if (context.sdkConfig.debugMode) {
            sdk.settings.setVerboseLogging(true)
        }
        // When the SDK is already initialized, for example by an earlier call, the continuation
        // completes at once and neither initialize event is tracked.
        if (sdk.isInitialized) {
            LogUtil.d(TAG, "[InitChl] ${type.value} has been init")
            cb.completeWithValue(InitStatus.Success)
            return
        }

        // The start event is tracked only on the path that actually calls initializeSdk, so it
        // pairs with the success event tracked in the callback.
        context.trackEventOnce(
            AnalyticsEvent.Factory.createWithKeyValue("initialize_start", "channel", type.value)
        )
        // The continuation completes from the initialization callback whatever configuration the
        // callback receives. Success is the only InitStatus this method ever produces, on either
        // path.
        sdk.initializeSdk { _ ->
            if (context.sdkConfig.debugMode) {
                LogUtil.d(TAG, "[InitChl] ${type.value} showMediationDebugger")
                // The mediation debugger is a UI, so it is posted to the main thread. It appears
                // only in debug mode, after initialization has completed.
                context.launchOnMain {
                    sdk.showMediationDebugger()
                }
            }
            LogUtil.d(TAG, "[InitChl] ${type.value} success")
            context.trackEventOnce(
                AnalyticsEvent.Factory.createWithKeyValue("initialize_success", "channel", type.value)
            )
            cb.completeWithValue(InitStatus.Success)
        }
    }

    /**
     * Shared state for one channel. sdk is set by initChannel. amazonIds records every Amazon slot
     * id for which a bid request has been issued, and this file never removes entries. As a
     * result, later units with a slot id already in the list load from MAX directly, without a
     * fresh Amazon request.
     */
    class LoadHelper {
        var sdk: AppLovinSdk? = null
        val amazonIds: MutableList<String> = ArrayList()

        @Suppress("unused")
        private val cache = ConcurrentHashMap<String, Any>()
    }

    /**
     * Builds the unit with the channel's application context rather than an Activity. Success is
     * wrapped in AdUMaxBA. Any failure becomes a FailedAdUnit with code -1, so the MAX error code
     * passed to the failure lambda is dropped here.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val adBase = AdChlMaxBanner(context.context, param.adUnitId, param.floorPrice, loadHelper)
        adBase.load(param, { _ ->
            cb.invokeWith(AdUMaxBA(context, param, adBase))
        }, { _, s ->
            cb.invokeWith(FailedAdUnit(context, -1, s))
        })
    }

    /**
     * Banner unit that builds an MREC-format view instead when the ViewSize parameter asks for a
     * rectangle. isReady makes load report success or failure at most once, even though the
     * MaxAdView can fire more load events later.
     */
    class AdChlMaxBanner(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(context, adUnitId, floorPrice, loadHelper) {

        private var adView: MaxAdView? = null
        /**
         * Throws if read before load has created the view, because adView stays null until then.
         */
        val requireAdView: MaxAdView
            get() = adView!!

        /**
         * Set when MAX reports a display while no listener is attached, which means the Shown
         * event was not delivered. Cleared when a later display reaches a listener.
         */
        var silentShow = false

        /**
         * Only exceptions thrown synchronously by loadAd are handled here, turned into a failure
         * with code -1. Errors that MAX reports later arrive through onAdLoadFailed instead.
         */
        private fun loadAdSafely(failure: (Int, String) -> Unit) {
            try {
                adView?.loadAd()
            } catch (e: Exception) {
                e.printStackTrace()
                failure.invoke(-1, "ad load exception")
            }
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit,
        ) {
            // An AdViewSize.RectangleViewSize param gives a 300x250 dp view. Anything else, including a missing
            // param, gives a full-width banner 50 dp high.
            val isMrec = (param.get("ViewSize") as AdViewSize?) is AdViewSize.RectangleViewSize
            val w: Int
            val h: Int
            if (isMrec) {
                adView = MaxAdView(maxId, MaxAdFormat.MREC, sdk, context)
                w = DisplayUtils.dpToPx(context, 300f)
                h = DisplayUtils.dpToPx(context, 250f)
            } else {
                adView = MaxAdView(maxId, sdk, context)
                w = ViewGroup.LayoutParams.MATCH_PARENT
                h = DisplayUtils.dpToPx(context, 50f)
            }
            // viewWidth and viewHeight hold the layout width and height in px. For a banner the width is
            // MATCH_PARENT, which is -1 and not a pixel size.
            viewWidth = w
            viewHeight = h

            // The layout params are FrameLayout ones, sized with the same w and h stored in
            // viewWidth and viewHeight.
            adView?.layoutParams = FrameLayout.LayoutParams(w, h)
            adView?.setListener(object : MaxAdViewAdListener {
                override fun onAdCollapsed(ad: MaxAd?) = Unit

                override fun onAdExpanded(ad: MaxAd?) = Unit

                override fun onAdDisplayed(ad: MaxAd?) {
                    LogUtil.i(TAG, "banner onAdDisplayed, maxId:${maxId}")
                    if (listener == null) {
                        silentShow = true
                    } else {
                        silentShow = false
                        listener?.invoke(AdUnit.Status.Shown)
                    }
                }

                override fun onAdHidden(ad: MaxAd?) = Unit

                override fun onAdClicked(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    LogUtil.i(TAG, "banner onAdLoadFailed, maxId:${maxId}")
                    // Once a load result has been delivered, later failures from the same view,
                    // such as from a refresh, are ignored.
                    if (isReady) {
                        return
                    }

                    isReady = true
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")

                    // Runs after failure has been reported. clearListener stops refresh and
                    // destroys the view, so a banner that failed cannot be reused.
                    clearListener()
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    // The error is stored in info with code 1001, with the MAX code and message in
                    // the text, before ShowFailed is sent. This order lets a listener that reacts
                    // to ShowFailed already read the error.
                    info = AdUnitError(1001, "code: ${error?.code ?: -1}, msg: ${error?.message ?: "show failure"}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdLoaded(ad: MaxAd?) {
                    this@AdChlMaxBanner.source = ad?.networkName ?: ""
                    // MAX revenue is per impression, so multiplying by 1000 gives eCPM: a revenue
                    // of 0.0025 becomes an ecpm of 2.5. source and ecpm are overwritten on every
                    // load event, including those that arrive after isReady is already set.
                    this@AdChlMaxBanner.ecpm = (ad?.revenue ?: 0.0) * 1000
                    LogUtil.i(
                        TAG,
                        "banner onAdLoaded, vChlName:${source}, revenue:${ecpm}"
                    )

                    if (isReady) {
                        return
                    }

                    isReady = true
                    // 先禁掉自动刷新功能
                    this@AdChlMaxBanner.adView?.stopAutoRefresh()

                    success.invoke(this@AdChlMaxBanner)
                }
            })

            // The banner passes the inherited price property here, while every other unit type
            // passes the constructor's floorPrice under the same key.
            this@AdChlMaxBanner.adView?.setExtraParameter("jC7Fp", price.toString())
            // Three routes. With no Amazon slot, MAX loads directly. With a slot already listed in
            // loadHelper.amazonIds, MAX also loads directly and no second Amazon request is made.
            // Otherwise the slot is recorded, and the MAX load waits for the Amazon callback,
            // whether it succeeds or fails.
            if (this@AdChlMaxBanner.amazonId == null) {
                loadAdSafely(failure)
            } else if (loadHelper.amazonIds.contains(this@AdChlMaxBanner.amazonId)) {
                LogUtil.d(TAG, "loadBA amazonIdCache contains amazonId:$amazonId")

                loadAdSafely(failure)
            } else {
                // Recorded when the request is sent, before its result arrives. A later unit with
                // the same slot therefore skips Amazon even if this request ends in failure.
                loadHelper.amazonIds.add(this@AdChlMaxBanner.amazonId!!)

                // An MREC asks Amazon for a 300x250 slot. A banner uses the width and height of
                // the format MAX assigned to the view, so both bids describe the same size.
                val amazonLoad = if (isMrec) {
                    DTBAdSize(300, 250, this@AdChlMaxBanner.amazonId)
                } else {
                    val size: AppLovinSdkUtils.Size = adView!!.adFormat.size
                    DTBAdSize(size.width, size.height, this@AdChlMaxBanner.amazonId)
                }

                val request = DTBAdRequest()
                request.setSizes(amazonLoad)
                // 获取响应
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(err: AdError) {
                        LogUtil.d(TAG, "loadBA amazon loadAd onFailure")
                        // The Amazon error or response is handed to the MAX view as a local extra
                        // parameter under a fixed key before loading. In both callbacks the MAX
                        // load then proceeds, so an Amazon failure never blocks the MAX load.
                        this@AdChlMaxBanner.adView?.setLocalExtraParameter(
                            "amazon_ad_error",
                            err
                        )
                        loadAdSafely(failure)
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        LogUtil.d(TAG, "loadBA amazon loadAd onSuccess")
                        this@AdChlMaxBanner.adView?.setLocalExtraParameter(
                            "amazon_ad_response",
                            response
                        )
                        loadAdSafely(failure)
                    }
                })
            }
        }

        /**
         * Besides clearing the base listener, this stops refresh and destroys the view. After this
         * the view must not be loaded or shown again.
         */
        override fun clearListener() {
            super.clearListener()
            adView?.stopAutoRefresh()
            adView?.destroy()
        }
    }

    /**
     * Runs on the main thread because the unit needs the top Activity. With no Activity available
     * it reports 'no activity' at once and creates no unit.
     */
    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity == null) {
                cb.invokeWith(FailedAdUnit(
                        context,
                        -1,
                        "no activity"
                    )
                )
                return@launchOnMain
            }
            val adBase = AdChlMaxInterstitial(
                activity,
                param.adUnitId,
                param.floorPrice,
                loadHelper
            )
            adBase.load(param, { _ ->
                cb.invokeWith(AdUMax(context, param, adBase)
                )
            }, { _, s ->
                cb.invokeWith(FailedAdUnit(context, -1, s)
                )
            })
        }
    }

    /**
     * Full-screen interstitial unit. The context must be an Activity, because init casts it.
     * Unlike the banner and MREC units there is no isReady guard, so every MAX load callback
     * reaches success or failure.
     */
    class AdChlMaxInterstitial(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(
        context,
        adUnitId,
        floorPrice,
        loadHelper
    ) {

        val interstitialAd: MaxInterstitialAd

        init {
            interstitialAd = MaxInterstitialAd(maxId, sdk, context as Activity)
            interstitialAd.setExtraParameter("jC7Fp", floorPrice.toString())
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit,
        ) {
            interstitialAd.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    this@AdChlMaxInterstitial.source = ad?.networkName ?: ""
                    this@AdChlMaxInterstitial.ecpm = (ad?.revenue ?: 0.0) * 1000
                    LogUtil.i(
                        TAG,
                        "IS onAdLoaded, maxId:${maxId}, vChlName:${source}, revenue:${ecpm}"
                    )
                    success.invoke(this@AdChlMaxInterstitial)
                }

                // Closed is sent when MAX hides the ad after it has been displayed. It is the last
                // status a normal show produces.
                override fun onAdHidden(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    LogUtil.i(
                        TAG,
                        "IS onAdLoadFailed, maxId:${maxId}, code:${error?.code} msg:${error?.message}"
                    )
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    info = AdUnitError(1001, "code: ${error?.code ?: -1}, msg: ${error?.message ?: "show failure"}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Shown)
                }
            })

            // Uses the same three-way Amazon routing as the banner, with Amazon's interstitial
            // slot size.
            if (amazonId == null) {
                loadAdSafely(failure)
            } else if (loadHelper.amazonIds.contains(amazonId)) {
                LogUtil.d(TAG, "loadIS amazonIdCache contains amazonId:$amazonId")

                loadAdSafely(failure)
            } else {
                loadHelper.amazonIds.add(amazonId!!)

                val amazonLoad =
                    DTBAdSize.DTBInterstitialAdSize(amazonId)
                val request = DTBAdRequest()
                request.setSizes(amazonLoad)
                // 获取响应
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(err: AdError) {
                        LogUtil.d(TAG, "loadIS amazon loadAd onFailure")
                        interstitialAd.setLocalExtraParameter("amazon_ad_error", err)
                        loadAdSafely(failure)
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        LogUtil.d(TAG, "loadIS amazon loadAd onSuccess")

                        interstitialAd.setLocalExtraParameter("amazon_ad_response", response)
                        loadAdSafely(failure)
                    }
                })
            }
        }

        /**
         * Exceptions thrown synchronously by loadAd become a failure with code -1. Errors reported
         * later arrive through onAdLoadFailed.
         */
        fun loadAdSafely(failure: (Int, String) -> Unit) {
            try {
                this@AdChlMaxInterstitial.interstitialAd.loadAd()
            } catch (e: Exception) {
                e.printStackTrace()
                failure.invoke(-1, "ad load exception")
            }
        }

        /**
         * Destroys the MAX interstitial after clearing the base listener, so the unit cannot be
         * loaded or shown afterwards.
         */
        override fun clearListener() {
            super.clearListener()
            interstitialAd.destroy()
        }

        /**
         * Showing goes through onRelease, which calls showAd. The listener set in load then
         * reports Shown, Clicked, Closed or ShowFailed.
         */
        override fun onRelease() {
            interstitialAd.showAd()
        }
    }

    /**
     * Uses the application context and has no Amazon step. Success is wrapped in AdUMaxNA, and
     * failure becomes a FailedAdUnit with code -1.
     */
    override fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val adBase = AdChlMaxNative(context.context, param.adUnitId, param.floorPrice, loadHelper)
        adBase.load(param, { _ ->
            cb.invokeWith(AdUMaxNA(context, param, adBase))
        }, { _, s ->
            cb.invokeWith(FailedAdUnit(context, -1, s)
            )
        })
    }

    /**
     * Native unit backed by a MaxNativeAdLoader. The amazonId parsed by the base class is never
     * used here. The loaded MaxAd is kept for getNativeAd and for clearListener, which needs it to
     * destroy the ad.
     */
    class AdChlMaxNative(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(context, adUnitId, floorPrice, loadHelper) {

        val nativeLoader: MaxNativeAdLoader
        private var nativeAd: MaxAd? = null

        init {
            nativeLoader = MaxNativeAdLoader(maxId, sdk, context)
            nativeLoader.setExtraParameter("jC7Fp", floorPrice.toString())
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit,
        ) {
            val nativeAdListener = object : MaxNativeAdListener() {
                // The ad is stored before success is invoked, so getNativeAd already works inside
                // the success callback.
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                    nativeAd = ad
                    this@AdChlMaxNative.source = ad?.networkName ?: ""
                    this@AdChlMaxNative.ecpm = (ad?.revenue ?: 0.0) * 1000
                    success.invoke(this@AdChlMaxNative)
                }

                override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")
                }
            }
            // For native units, Shown comes from the revenue callback, because the native listener
            // has no display event. No other code in this unit sends Shown.
            this.nativeLoader.setRevenueListener {
                listener?.invoke(AdUnit.Status.Shown)
            }
            this.nativeLoader.nativeAdListener = nativeAdListener
            this.nativeLoader.loadAd()
        }

        /**
         * Throws if called before onNativeAdLoaded has stored an ad.
         */
        fun getNativeAd() = nativeAd!!

        /**
         * The loader destroys only the ad it loaded. If no ad was loaded, nothing is destroyed.
         */
        override fun clearListener() {
            super.clearListener()
            nativeAd?.let { nativeLoader.destroy(it) }
        }
    }

    /**
     * Uses the same top-Activity lookup as loadInterstitial, on the main thread. With no Activity
     * it fails at once with 'no activity'.
     */
    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity == null) {
                cb.invokeWith(FailedAdUnit(
                        context,
                        -1,
                        "no activity"
                    )
                )
                return@launchOnMain
            }
            val adBase =
                AdChlMaxRewarded(activity, param.adUnitId, param.floorPrice, loadHelper)

            adBase.load(param, { _ ->
                cb.invokeWith(AdUMax(context, param, adBase)
                )
            }, { _, s ->
                cb.invokeWith(FailedAdUnit(context, -1, s)
                )
            })
        }
    }

    /**
     * Rewarded unit. Besides the usual statuses it turns the video start, video completion and
     * reward events into RewardStart, RewardEnd and Rewarded. The context must be an Activity,
     * because init casts it.
     */
    class AdChlMaxRewarded(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(context, adUnitId, floorPrice, loadHelper) {

        val rewardedAd: MaxRewardedAd

        init {
            this.rewardedAd = MaxRewardedAd.getInstance(maxId, sdk, context as Activity)
            this.rewardedAd.setExtraParameter("jC7Fp", floorPrice.toString())
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit,
        ) {
            rewardedAd.setListener(object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    this@AdChlMaxRewarded.source = ad?.networkName ?: ""
                    this@AdChlMaxRewarded.ecpm = (ad?.revenue ?: 0.0) * 1000
                    success.invoke(this@AdChlMaxRewarded)
                }

                override fun onAdHidden(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                // The failure is reported first and then the unit destroys itself through
                // clearListener. The interstitial, by contrast, leaves cleanup to the caller.
                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")
                    clearListener()
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onRewardedVideoStarted(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onRewardedVideoCompleted(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.RewardEnd)
                }

                override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                    listener?.invoke(AdUnit.Status.Rewarded)
                }
            })

            if (amazonId == null) {
                loadAdSafely(failure)
            } else if (loadHelper.amazonIds.contains(amazonId)) {
                LogUtil.d(TAG, "loadRW amazonIdCache contains amazonId:$amazonId")

                loadAdSafely(failure)
            } else {
                loadHelper.amazonIds.add(amazonId!!)

                // The Amazon bid uses a 320x480 video slot. The result is attached to the rewarded
                // ad before the MAX load, just as for the other formats.
                val amazonLoad = DTBAdSize.DTBVideo(320, 480, amazonId)
                val request = DTBAdRequest()
                request.setSizes(amazonLoad)
                // 获取响应
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(err: AdError) {
                        LogUtil.d(TAG, "loadRW amazon loadAd onFailure")
                        rewardedAd.setLocalExtraParameter("amazon_ad_error", err)
                        loadAdSafely(failure)
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        LogUtil.d(TAG, "loadRW amazon loadAd onSuccess")
                        rewardedAd.setLocalExtraParameter("amazon_ad_response", response)
                        loadAdSafely(failure)
                    }
                })
            }
        }

        /**
         * Exceptions thrown synchronously by loadAd become a failure with code -1. Errors reported
         * later arrive through onAdLoadFailed, which also destroys the ad.
         */
        fun loadAdSafely(failure: (Int, String) -> Unit) {
            try {
                this@AdChlMaxRewarded.rewardedAd.loadAd()
            } catch (e: Exception) {
                e.printStackTrace()
                failure.invoke(-1, "ad load exception")
            }
        }

        override fun clearListener() {
            super.clearListener()
            rewardedAd.destroy()
        }

        /**
         * Showing goes through onRelease, which calls showAd on the rewarded ad that load
         * prepared.
         */
        override fun onRelease() {
            rewardedAd.showAd()
        }
    }

    /**
     * A watchdog of 300000 ms, five minutes, runs alongside the load. If the view has not loaded
     * by then, auto refresh is switched off, and load failures reported after that point are no
     * longer passed on.
     */
    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val timeout = 300000
        // Stays 0 until the watchdog task starts running, and while it is 0 every failure is
        // reported. For example, if the task started at t=1000 ms, a failure at t=200000 is
        // reported and one at t=302000 is not.
        var loadStart = 0L

        val adBase = AdChlMaxMrec(context.context, param.adUnitId, param.floorPrice, loadHelper)
        adBase.load(param, { _ ->
            cb.invokeWith(AdUMaxMREC(context, param, adBase))
        }, { _, s ->
            // failures after the timeout are no longer reported
            if (loadStart == 0L || System.currentTimeMillis() - loadStart < timeout) {
                cb.invokeWith(FailedAdUnit(context, -1, s))
            }
        })

        // The timing starts when this task begins, not when load was called, because loadStart is
        // taken inside the task.
        context.launchTask {
            loadStart = System.currentTimeMillis()
            delay(timeout.toLong())
            // stop refreshing a view that did not load within the timeout
            if (!adBase.loaded) {
                adBase.setAutoRefresh(false)
            }
        }
    }

    /**
     * MREC unit with a fixed 300x250 dp MaxAdView created in the constructor. loaded is set on
     * every successful load event, while isReady limits success to one report. Auto refresh is
     * stopped when that first success happens.
     */
    class AdChlMaxMrec(
        context: Context, unitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(context, unitId, floorPrice, loadHelper) {

        val mrecView: MaxAdView
        private var loadedAd: MaxAd? = null

        /**
         * Read by the loadMrec watchdog, which stops refresh only for a view that never loaded.
         */
        var loaded = false

        /**
         * Set when a display happens with no listener attached, so Shown was not sent. Cleared
         * when a later display reaches a listener.
         */
        var silentShow = false

        init {
            LogUtil.d(TAG, "[AdLoad] maxId: ${maxId},amazonId:${amazonId}")
            mrecView = MaxAdView(maxId, MaxAdFormat.MREC, sdk, context)
            mrecView.setExtraParameter("jC7Fp", floorPrice.toString())
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            mrecView.setListener(object : MaxAdViewAdListener {
                override fun onAdExpanded(ad: MaxAd?) = Unit

                override fun onAdCollapsed(ad: MaxAd?) = Unit

                override fun onAdLoaded(ad: MaxAd?) {
                    loadedAd = ad
                    this@AdChlMaxMrec.source = ad?.networkName ?: ""
                    this@AdChlMaxMrec.ecpm = (ad?.revenue ?: 0.0) * 1000
                    LogUtil.i(
                        TAG,
                        "mrec onAdLoaded, maxId:${maxId}, vChlName:${source}, revenue:${ecpm}"
                    )
                    // Set before the isReady check, so a load event arriving after the first
                    // success still marks the unit loaded.
                    loaded = true
                    if (isReady) {
                        return
                    }

                    isReady = true

                    setAutoRefresh(false)

                    success.invoke(this@AdChlMaxMrec)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    LogUtil.i(TAG, "mrec onAdDisplayed, maxId:${maxId}")
                    if (listener == null) {
                        silentShow = true
                    } else {
                        silentShow = false
                        listener?.invoke(AdUnit.Status.Shown)
                    }
                }

                override fun onAdHidden(ad: MaxAd?) = Unit

                override fun onAdClicked(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                // There is no isReady check here, unlike onAdLoaded. Every MAX load failure
                // reaches the failure callback, where loadMrec applies its timeout filter.
                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    LogUtil.i(
                        TAG,
                        "mrec onAdLoadFailed, maxId:${maxId}, code:${error?.code} msg:${error?.message}"
                    )
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    info = AdUnitError(1001, "code: ${error?.code ?: -1}, msg: ${error?.message ?: "show failure"}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }
            })

            // 300x250 dp converted to px. The same values go into viewWidth and viewHeight and the layout
            // params, and are set before loading.
            viewWidth = DisplayUtils.dpToPx(context, 300f)
            viewHeight = DisplayUtils.dpToPx(context, 250f)
            mrecView.layoutParams = FrameLayout.LayoutParams(viewWidth, viewHeight)

            // Uses the same three-way Amazon routing as the banner, with a fixed 300x250 slot.
            if (amazonId == null) {
                loadAdSafely(failure)
            } else if (loadHelper.amazonIds.contains(amazonId)) {
                LogUtil.d(TAG, "loadMrec amazonIdCache contains amazonId:$amazonId")
                loadAdSafely(failure)
            } else {
                loadHelper.amazonIds.add(amazonId!!)

                val amazonLoad = DTBAdSize(300, 250, amazonId)
                val request = DTBAdRequest()
                request.setSizes(amazonLoad)
                // 获取响应
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(err: AdError) {
                        LogUtil.d(TAG, "loadMrec amazon loadAd onFailure, maxId:${maxId}")
                        mrecView.setLocalExtraParameter("amazon_ad_error", err)
                        loadAdSafely(failure)
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        LogUtil.d(
                            TAG,
                            "loadMrec amazon loadAd onSuccess, maxId:${maxId}"
                        )
                        mrecView.setLocalExtraParameter("amazon_ad_response", response)
                        loadAdSafely(failure)
                    }
                })
            }
        }

        fun loadAdSafely(failure: (Int, String) -> Unit) {
            try {
                mrecView.loadAd()
            } catch (e: Exception) {
                e.printStackTrace()
                failure.invoke(-1, "ad load exception")
            }
        }

        /**
         * Exceptions from the MAX refresh calls are printed and swallowed, so toggling refresh
         * never throws to the caller.
         */
        fun setAutoRefresh(isAutoRefresh: Boolean) {
            try {
                if (isAutoRefresh) {
                    mrecView.startAutoRefresh()
                } else {
                    mrecView.stopAutoRefresh()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stops refresh and destroys the view after clearing the base listener, so the view cannot
         * be used afterwards.
         */
        override fun clearListener() {
            super.clearListener()
            mrecView.stopAutoRefresh()
            mrecView.destroy()
        }
    }

    /**
     * A splash slot is filled by a native ad when realAdType is NA, and by a MAX app-open ad
     * otherwise. The native path calls clearListener on failure here, while the app-open unit
     * calls it inside its own onAdLoadFailed.
     */
    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        if (param.realAdType == AdType.NA) {
            val adBase = AdChlMaxNative(context.context, param.adUnitId, param.floorPrice, loadHelper)
            adBase.load(param, { _ ->
                cb.invokeWith(MaxNativeUnit(context, param, adBase)
                )
            }, { _, s ->
                adBase.clearListener()
                cb.invokeWith(FailedAdUnit(context, -1, s))
            })
        } else {
            val adBase = AdChlMaxAppOpen(context.context, param.adUnitId, param.floorPrice, loadHelper)
            adBase.load(param, { _ ->
                cb.invokeWith(AdUMax(context, param, adBase)
                )
            }, { _, s ->
                cb.invokeWith(FailedAdUnit(context, -1, s))
            })
        }
    }

    /**
     * App-open unit. Unlike the interstitial and rewarded units, MaxAppOpenAd is built without an
     * Activity, so the application context is enough.
     */
    class AdChlMaxAppOpen(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChlMaxBase(context, adUnitId, floorPrice, loadHelper) {

        val appOpenAd: MaxAppOpenAd

        init {
            appOpenAd = MaxAppOpenAd(maxId, sdk)
            appOpenAd.setExtraParameter("jC7Fp", floorPrice.toString())
        }

        fun load(
            param: AdLoadParam,
            success: (AdChannel.BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit,
        ) {
            appOpenAd.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    this@AdChlMaxAppOpen.source = ad?.networkName ?: ""
                    this@AdChlMaxAppOpen.ecpm = (ad?.revenue ?: 0.0) * 1000
                    success.invoke(this@AdChlMaxAppOpen)
                }

                override fun onAdHidden(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    failure.invoke(error?.code ?: -1, error?.message ?: "load failure")
                    clearListener()
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                    info = AdUnitError(1001, "code: ${error?.code ?: -1}, msg: ${error?.message ?: "show failure"}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    listener?.invoke(AdUnit.Status.Shown)
                }
            })

            // Uses the same three-way Amazon routing as the other formats: a direct load, a load
            // that skips a slot already requested, or an Amazon request followed by the MAX load.
            if (amazonId == null) {
                loadAdSafely(failure)
            } else if (loadHelper.amazonIds.contains(amazonId)) {
                LogUtil.d(TAG, "loadSP amazonIdCache contains amazonId:$amazonId")
                loadAdSafely(failure)
            } else {
                loadHelper.amazonIds.add(amazonId!!)

                val request = DTBAdRequest()
                request.loadAd(object : DTBAdCallback {
                    override fun onFailure(err: AdError) {
                        LogUtil.d(TAG, "loadIS amazon loadAd onFailure")
                        appOpenAd.setLocalExtraParameter("amazon_ad_error", err)
                        loadAdSafely(failure)
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        LogUtil.d(TAG, "loadIS amazon loadAd onSuccess")

                        appOpenAd.setLocalExtraParameter("amazon_ad_response", response)
                        loadAdSafely(failure)

                    }
                })
            }
        }

        /**
         * Exceptions thrown synchronously by loadAd become a failure with code -1. Errors reported
         * later arrive through onAdLoadFailed.
         */
        fun loadAdSafely(failure: (Int, String) -> Unit) {
            try {
                this@AdChlMaxAppOpen.appOpenAd.loadAd()
            } catch (e: Exception) {
                e.printStackTrace()
                failure.invoke(-1, "ad load exception")
            }
        }

        override fun clearListener() {
            super.clearListener()
            appOpenAd.destroy()
        }

        /**
         * Showing goes through onRelease, which calls showAd on the app-open ad.
         */
        override fun onRelease() {
            appOpenAd.showAd()
        }
    }

    /**
     * Common base for every unit type. It splits the unit id 'maxId#amazonId' and takes the SDK
     * from the shared LoadHelper. For example, 'abc123#slot9' gives maxId 'abc123' and amazonId
     * 'slot9', while 'abc123' gives a null amazonId, which the Amazon-capable load methods take to
     * mean no Amazon request.
     */
    open class AdChlMaxBase(
        context: Context, adUnitId: String, floorPrice: Double, loadHelper: LoadHelper
    ) : AdChannel.BaseAdUnit(context, adUnitId, floorPrice) {
        companion object {
        }

        val loadHelper: LoadHelper
        val sdk: AppLovinSdk
        val maxId: String
        val amazonId: String?

        init {
            this.loadHelper = loadHelper
            // Throws NullPointerException if no SDK has been stored yet, which is the case before
            // initChannel has run on this channel.
            this.sdk = loadHelper.sdk!!
            // adUnitId 格式: maxId#amazonId
            val ids = adUnitId.split("#")
            this.maxId = ids[0]
            // Only the first two parts are used, so any text after a second '#' is ignored.
            this.amazonId = if (ids.size > 1) ids[1] else null
        }
    }
}
