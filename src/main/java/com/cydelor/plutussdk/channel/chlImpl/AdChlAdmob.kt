/*
 * Connects the SDK's channel layer to the Google Mobile Ads SDK. initChannel initializes MobileAds
 * and tracks analytics for the channel and for each mediation adapter. Each load entry point runs
 * inside context.launchOnMain and hands off to a per-format task or helper. buildAdRequest turns
 * the channel's consent and US privacy flags into AdMob network extras. The nested wrappers hold
 * the loaded Google ad object, record the filling mediation adapter in source, and translate
 * Google callbacks into AdUnit.Status events on listener. Full-screen wrappers need a successful
 * load before onBindActivity attaches callbacks and shows the ad.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdChoicesPlacement
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.concurrence.completeWithValue
import com.cydelor.plutussdk.event.AnalyticsEvent
import com.cydelor.plutussdk.util.DisplayUtils
import kotlinx.coroutines.CancellableContinuation

/**
 * Channel of type AdChannelType.Admob. When appId is empty, initChannel falls back to the
 * application ID declared in the manifest meta-data.
 */
class AdChlAdmob(context: AdContext, appId: String) :
    AdChannel(context, appId, AdChannelType.Admob) {

    companion object {
        private const val TAG = "[Plutus]AdChlAdmob"
    }

    /**
     * Internal so code elsewhere in the module can reach the inherited defaultAdUnit through this
     * channel.
     */
    internal val defaultUnit: AdUnit
        get() = defaultAdUnit

    /**
     * Builds a new AdRequest on every read, so each request reflects the privacy flags as they are
     * at that moment, not when the channel was created.
     */
    internal val adRequest: AdRequest
        get() = buildAdRequest()

    private fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // Extras are attached only if at least one privacy flag is set. When both are null, the
        // request carries no AdMobAdapter bundle at all.
        if (userConsent != null || usPrivacyLimit != null) {
            val npaBundle = Bundle()
            // npa=1 asks AdMob for non-personalized ads. It is added only when consent is known
            // and not true, so unknown consent adds nothing.
            if (userConsent != null && userConsent!=true) {
                npaBundle.putString("npa", "1")
            }
            // rdp is written as 1 when the US privacy limit is true and 0 when it is false, so a
            // known value is always sent.
            if (usPrivacyLimit != null) {
                npaBundle.putInt("rdp",if (usPrivacyLimit==true) 1 else 0)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, npaBundle)
        }
        return builder.build()
    }

    /**
     * Resolves cb with Success once MobileAds has been initialized. It resolves with Failure if
     * the synchronous setup in the try block throws.
     */
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        context.launchOnMain {
            try {
                // An empty appId falls back to the manifest's APPLICATION_ID meta-data. If the
                // manifest has no meta-data bundle, the null metaData throws and the catch block
                // reports Failure.
                val channelAppId = if (appId.isNullOrEmpty()) {
                    val info = context.context.packageManager.getApplicationInfo(
                        context.context.packageName,
                        PackageManager.GET_META_DATA
                    )
                    info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
                } else appId
                // When no app ID is found anywhere, the SDK is still initialized, but without a
                // completion listener. Success is then reported at once and no adapter events are
                // tracked.
                if (channelAppId.isNullOrEmpty()) {
                    MobileAds.initialize(context.activity)
                    cb.completeWithValue(InitStatus.Success)
                } else {
                    val evStart = AnalyticsEvent.Factory.createWithKeyValue(
                        "initialize_start",
                        "channel",
                        type.value
                    )
                    context.trackEventOnce(evStart)
                    // cb is completed only from inside this completion lambda, so the caller stays
                    // suspended until the SDK has reported its adapter states.
                    MobileAds.initialize(context.activity) {
                        val statusMap = it.adapterStatusMap
                        // Each mediation adapter gets a start event plus a success or fail event
                        // keyed by its class name. Adapters that are not READY are therefore
                        // visible separately from the overall channel result.
                        for (adapterClass in statusMap.keys) {
                            val adapterStatus = statusMap[adapterClass]
                            val evAdapterStart = AnalyticsEvent.Factory.createWithKeyValue(
                                "initialize_start",
                                "channel",
                                adapterClass
                            )
                            context.trackEventOnce(evAdapterStart)
                            // The key comes from the same map, so its status is expected to be
                            // present. Any state other than READY is tracked as initialize_fail.
                            val evKey = if (adapterStatus!!.initializationState == AdapterStatus.State.READY) {
                                "initialize_success"
                            } else {
                                "initialize_fail"
                            }
                            val ev = AnalyticsEvent.Factory.createWithKeyValue(evKey, "channel", adapterClass)
                            context.trackEventOnce(ev)
                            LogUtil.d(
                                TAG,
                                "[InitChl] ${type.value} adapter: $adapterClass, status:${adapterStatus.initializationState}, latency:${adapterStatus.latency}"
                            )
                        }
                        LogUtil.i(TAG, "[InitChl] ${type.value} success")
                        // The channel-level success is tracked and returned even when some
                        // adapters reported failure. Only a thrown exception leads to Failure.
                        val ev = AnalyticsEvent.Factory.createWithKeyValue("initialize_success", "channel", type.value)
                        context.trackEventOnce(ev)
                        cb.completeWithValue(InitStatus.Success)
                    }
                }
            } catch (e: Throwable) {
                // Reached for exceptions thrown synchronously in the try block, such as from the
                // manifest lookup. The failure is tracked once, logged, and returned as Failure.
                val evFail = AnalyticsEvent.Factory.createWithKeyValue(
                    "initialize_fail",
                    "channel",
                    type.value
                )
                context.trackEventOnce(evFail)
                LogUtil.e(TAG, "[InitChl] ${type.value} err: $e")
                cb.completeWithValue(InitStatus.Failure)
            }
        }
    }

    /**
     * Every load entry point runs inside context.launchOnMain and passes cb through unchanged.
     * Banner, interstitial and MREC build task objects that also receive this channel; the other
     * formats call helper functions.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { LoadAdBATask(param, this@AdChlAdmob, cb).run() }
    }

    /**
     * Splash placements go through loadAdSP, which, like the task-based formats, is given this
     * channel.
     */
    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { loadAdSP(param, this@AdChlAdmob, cb) }
    }

    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { LoadAdISTask(param, this@AdChlAdmob, cb).run() }
    }

    override fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { loadAdNA(param, cb) }
    }

    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { loadAdRW(param, cb) }
    }

    override fun loadRewardedInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { loadAdRWIS(param, cb) }
    }

    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain { LoadAdMRECTask(param, this@AdChlAdmob, cb).run() }
    }

    /**
     * Common base for the Google wrappers below. Every subclass constructor fixes cpm at 0.0.
     */
    open class BaseAdmobAd(context: Context, adUnitId: String, cpm: Double) :
        BaseAdUnit(context, adUnitId, cpm) {

        /**
         * Reduces a mediation adapter class name to its first package segment once the
         * com.google.ads.mediation. text is removed. For example,
         * com.google.ads.mediation.example.ExampleAdapter becomes example, and a name without that
         * prefix, such as com.other.Adapter, becomes com. Null input returns null.
         */
        fun parseAdapterName(adapterClassName: String?): String? {
            if (adapterClassName == null) {
                return null
            }
            val name = adapterClassName.replace("com.google.ads.mediation.", "")
            val array = name.split(".")
            return if (array.isNotEmpty()) {
                array[0]
            } else {
                null
            }
        }
    }

    /**
     * Wraps one AdView, created when the wrapper is constructed and exposed through getAdView.
     * clearListener destroys that view, so the wrapper cannot load or show again afterwards.
     */
    class BannerAd(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {
        private val adView: AdView = AdView(context).apply {
            this.adUnitId = adUnitId
        }
        /**
         * Set when an impression arrives while no listener is attached. The missed Shown event can
         * then be detected later through getPendingShow.
         */
        private var pendingShow = false
        /**
         * Guards success so it fires only on the first onAdLoaded. Later load callbacks on the
         * same view only update source.
         */
        private var isLoaded = false

        /**
         * Destroys the AdView as well as dropping the listener, unlike wrappers that only clear
         * the listener.
         */
        override fun clearListener() {
            adView.destroy()
            listener = null
        }

        fun getAdView(): AdView = adView

        fun getPendingShow(): Boolean = pendingShow

        fun setPendingShow(pendingShow: Boolean) {
            this.pendingShow = pendingShow
        }

        /**
         * Forwards activity lifecycle to the AdView. An IllegalStateException from pause or resume
         * is printed and swallowed, so the caller's lifecycle handling continues.
         */
        fun setResumed(resumed: Boolean) {
            try {
                if (resumed) {
                    adView.resume()
                } else {
                    adView.pause()
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

        fun loadBanner(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                // ViewSize picks the format. RectangleViewSize gives the 300x250 medium rectangle.
                // A missing or other non-adaptive size gives the standard banner. AdaptiveViewSize
                // gives an anchored adaptive size for the current orientation.
                val adViewSizeInfo = param["ViewSize"] as AdViewSize?
                val adSize = when {
                    adViewSizeInfo is AdViewSize.RectangleViewSize -> {
                        AdSize.MEDIUM_RECTANGLE
                    }

                    adViewSizeInfo !is AdViewSize.AdaptiveViewSize -> {
                        AdSize.BANNER
                    }

                    else -> {
                        // A width of 0 or less falls back to the screen width in dp. For example,
                        // width 0 on a 360 dp wide screen requests an adaptive banner 360 dp wide;
                        // if the screen width is also not positive, the standard banner is used.
                        val width = if (adViewSizeInfo.width > 0) {
                            adViewSizeInfo.width
                        } else {
                            DisplayUtils.getScreenWidthDp(context)
                        }
                        LogUtil.i(TAG, "screen width: $width")
                        if (width > 0) {
                            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                                context,
                                width
                            )
                        } else {
                            AdSize.BANNER
                        }
                    }
                }
                LogUtil.i(TAG, "banner target adViewSize: [$adViewSizeInfo, $adSize]")
                adView.adSize = adSize
                // The listener is installed before loadAd, so callbacks from this load reach the
                // wrapper.
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        LogUtil.d(TAG, "showAd onAdLoaded")
                        // source is refreshed on every onAdLoaded, including ones after the first
                        // success.
                        source = parseAdapterName(adView.responseInfo?.mediationAdapterClassName)
                        LogUtil.d(TAG, "loadAdBA, subChlAdapter: $source")
                        if (!isLoaded) {
                            isLoaded = true
                            success(this@BannerAd)
                        }
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        LogUtil.d(TAG, "showAd onAdImpression")
                        // With no listener yet, the impression is remembered in pendingShow
                        // instead of being lost. With a listener, the flag is cleared and Shown is
                        // sent.
                        if (listener == null) {
                            setPendingShow(true)
                        } else {
                            setPendingShow(false)
                            listener?.invoke(AdUnit.Status.Shown)
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // Failure is reported first and the AdView is destroyed afterwards, so the
                        // view is unusable once the failure callback returns.
                        failure(loadAdError.code, loadAdError.message)
                        clearListener()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        LogUtil.d(TAG, "onAdOpened")
                        // An overlay opened from the banner is reported as a click.
                        listener?.invoke(AdUnit.Status.Clicked)
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        LogUtil.d(TAG, "onAdClosed")
                    }
                }
                adView.loadAd(request)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception thrown while configuring or starting the load is reported
                // synchronously with code 1002 and its message.
                failure(1002, "exception: ${e.message}")
            }
        }
    }

    /**
     * Holds the InterstitialAd delivered by a successful load. If onBindActivity runs with no
     * stored ad, nothing is shown and no status is sent.
     */
    class InterstitialAdWrapper(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {
        private var ad: InterstitialAd? = null

        override fun onBindActivity(act: Activity) {
            // Callbacks are attached right before show, so events from this display reach the
            // listener current at bind time.
            ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // The show error is stored in info with code 1001 before ShowFailed is sent,
                    // so the listener can read it when handling that status.
                    info = AdUnitError(1001, "show failure, code:${adError.code},msg:${adError.message}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDismissedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            }
            ad?.show(act)
        }

        /**
         * Loads with param.adUnitId, not the id passed to the constructor. success receives this
         * wrapper after the ad is stored, and exceptions while starting the load report code -1.
         */
        fun loadInterstitial(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                val adCallback = object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(it: InterstitialAd) {
                        ad = it
                        source = parseAdapterName(it.responseInfo?.mediationAdapterClassName)
                        LogUtil.d(TAG, "loadAdIS, subChlAdapter: $source")
                        success(this@InterstitialAdWrapper)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        failure(loadAdError.code, loadAdError.message)
                    }
                }
                InterstitialAd.load(
                    context,
                    param.adUnitId,
                    request,
                    adCallback
                )
            } catch (e: Exception) {
                e.printStackTrace()
                failure(-1, "exception: ${e.message}")
            }
        }
    }

    /**
     * Same load-then-bind flow as the interstitial wrapper, with reward statuses added.
     */
    class RewardedAdWrapper(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {
        private var ad: RewardedAd? = null

        override fun onBindActivity(act: Activity) {
            // On a normal display the statuses arrive in this order: Shown and RewardStart when it
            // shows, Rewarded when the reward is earned, then RewardEnd and Closed on dismissal.
            ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Shown)
                    listener?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    info = AdUnitError(1001, "show failure, code:${adError.code},msg:${adError.message}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDismissedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.RewardEnd)
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            }
            // The reward lambda runs only when the user earns the reward. An early dismissal skips
            // Rewarded but still sends RewardEnd and Closed.
            ad?.show(act) {
                listener?.invoke(AdUnit.Status.Rewarded)
            }
        }

        fun loadRewarded(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                val adCallback = object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(it: RewardedAd) {
                        ad = it
                        source = parseAdapterName(it.responseInfo?.mediationAdapterClassName)
                        LogUtil.d(TAG, "loadAdRW, subChlAdapter: $source")
                        success(this@RewardedAdWrapper)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        failure(loadAdError.code, loadAdError.message)
                    }
                }
                RewardedAd.load(
                    context,
                    param.adUnitId,
                    request,
                    adCallback
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions here are reported with code 1002 and the fixed text exception,
                // without the exception's message.
                failure(1002, "exception")
            }
        }
    }

    /**
     * Mirrors RewardedAdWrapper for the rewarded interstitial format and emits the same status
     * sequence.
     */
    class RewardedInterstitialAdWrapper(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {
        private var ad: RewardedInterstitialAd? = null

        override fun onBindActivity(act: Activity) {
            ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Shown)
                    listener?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    info = AdUnitError(1001, "show failure, code:${adError.code},msg:${adError.message}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDismissedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.RewardEnd)
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            }
            ad?.show(act) {
                listener?.invoke(AdUnit.Status.Rewarded)
            }
        }

        fun loadRewardedInterstitial(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                val adCallback = object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(it: RewardedInterstitialAd) {
                        ad = it
                        source = parseAdapterName(it.responseInfo?.mediationAdapterClassName)
                        LogUtil.d(TAG, "loadAdRWIS, subChlAdapter: $source")
                        success(this@RewardedInterstitialAdWrapper)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        failure(loadAdError.code, loadAdError.message)
                    }
                }
                RewardedInterstitialAd.load(
                    context,
                    param.adUnitId,
                    request,
                    adCallback
                )
            } catch (e: Exception) {
                e.printStackTrace()
                failure(1002, "exception: ${e.message}")
            }
        }
    }

    /**
     * Loads a NativeAd through an AdLoader. The ad is exposed by getNativeAd after success and
     * destroyed by clearListener.
     */
    class NativeAdWrapper(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {
        private var nativeAd: NativeAd? = null
        private var adLoader: AdLoader? = null

        override fun clearListener() {
            nativeAd?.destroy()
            listener = null
        }

        /**
         * Throws a NullPointerException if called before forNativeAd has stored an ad, so it is
         * valid only after success.
         */
        fun getNativeAd(): NativeAd = nativeAd!!

        fun loadNative(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                val builder = AdLoader.Builder(context, param.adUnitId)
                val nativeOptionsBuilder = NativeAdOptions.Builder()
                (param["ViewSize"] as AdViewSize?)?.let {
                    val width = it.width
                    val height = it.height
                    // The media aspect ratio follows the requested view shape. For example,
                    // 320x180 is landscape, 180x320 portrait, 250x250 square, and any non-positive
                    // side means ANY. With no ViewSize, the option is left unset.
                    val aspectRatio: Int = if (width <= 0 || height <= 0) {
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY
                    } else {
                        if (width > height) {
                            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE
                        } else if (width < height) {
                            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT
                        } else {
                            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE
                        }
                    }
                    LogUtil.v(TAG, "native adViewSize $it, media aspectRatio:$aspectRatio")
                    nativeOptionsBuilder.setMediaAspectRatio(aspectRatio)
                }
                // The AdChoices icon goes top-right unless the param supplies another
                // AdChoicesPlacement.
                nativeOptionsBuilder.setAdChoicesPlacement(param.getOrDefault(
                    "AdChoicesPlacement", AdChoicesPlacement.TOP_RIGHT).value)
                builder.withNativeAdOptions(nativeOptionsBuilder.build())
                    .apply {
                        // Each delivered native ad replaces the stored one before success is
                        // called with this wrapper.
                        forNativeAd {
                            nativeAd = it
                            source = parseAdapterName(getNativeAd().responseInfo?.mediationAdapterClassName)
                            LogUtil.d(TAG, "loadAdNA, subChlAdapter: $source")
                            success(this@NativeAdWrapper)
                        }

                        // Load failures are routed through AdmobLoadListener, which is given this
                        // wrapper and the failure callback.
                        withAdListener(AdmobLoadListener(this@NativeAdWrapper, failure))
                    }
                adLoader = builder.build()
                adLoader?.loadAd(request)
            } catch (e: Exception) {
                e.printStackTrace()
                failure(1002, "exception: ${e.message}")
            }
        }
    }

    /**
     * Loads an AppOpenAd (logged under loadAdSP) and shows it in the bound activity, using the
     * same status mapping as the interstitial wrapper.
     */
    class AppOpenAdWrapper(context: Context, adUnitId: String, private val request: AdRequest) :
        BaseAdmobAd(context, adUnitId, 0.0) {

        private var ad: AppOpenAd? = null

        override fun onBindActivity(act: Activity) {
            ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    info = AdUnitError(1001, "show failure, code:${adError.code},msg:${adError.message}")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdDismissedFullScreenContent() {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdClicked() {
                    listener?.invoke(AdUnit.Status.Clicked)
                }
            }
            ad?.show(act)
        }

        fun loadAppOpen(
            param: AdLoadParam,
            success: (result: BaseAdUnit) -> Unit,
            failure: (code: Int, msg: String) -> Unit
        ) {
            try {
                // Only landscape is passed through as landscape. Portrait, square and undefined
                // configurations all request portrait.
                val orientation =
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Configuration.ORIENTATION_LANDSCAPE
                    } else {
                        Configuration.ORIENTATION_PORTRAIT
                    }
                val adCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(it: AppOpenAd) {
                        ad = it
                        source = parseAdapterName(it.responseInfo?.mediationAdapterClassName)
                        LogUtil.d(TAG, "loadAdSP, subChlAdapter: $source")
                        success(this@AppOpenAdWrapper)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        failure(loadAdError.code, loadAdError.message)
                    }
                }
                // Loads with the wrapper's adUnitId rather than param.adUnitId, unlike the other
                // full-screen wrappers.
                AppOpenAd.load(
                    context,
                    adUnitId,
                    request,
                    orientation,
                    adCallback
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions here are reported with code 1002 and the fixed text exception.
                failure(1002, "exception")
            }
        }
    }
}
