/*
 * Connects the plugin's ad channel to the Mintegral SDK by running a bid for each ad format and
 * then loading the winning creative through a wrapper unit for that format. A bid builds a
 * BidManager sized for the ad type and passes results to a BidListener that holds the caller's
 * callback. A load then expects the "BidResponse" entry, and optionally "BidPrice", in the same
 * AdLoadParam, so bidding must come before loading. Every SDK call runs inside
 * context.launchOnMain. Each nested BidAdUnit subclass owns one SDK handler, loads it with the bid
 * token, and frees SDK resources in clearListener.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.AdBidParam
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.util.DisplayUtils
import kotlinx.coroutines.CancellableContinuation

class AdChlMintegral(context: AdContext, appId: String) :
    AdChannel(context, appId, AdChannelType.Mintegral) {
    companion object

    /**
     * All five bid overrides share this method, and the manager depends only on param.adType and
     * param.realAdType, so the entry point that is called does not change the request. cb is
     * reached only through BidListener, so this returns before any bid result exists.
     */
    private fun bid(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        context.launchOnMain {
            val bidManager = createBidManager(param)
            val listener = BidListener(cb, param, this@AdChlMintegral)
            bidManager.bidListener = listener
            bidManager.bid()
        }
    }

    override fun bidBanner(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidInterstitial(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidMrec(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidRewarded(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    override fun bidSplash(param: AdLoadParam, cb: (AdBidParam) -> Unit) {
        bid(param, cb)
    }

    /**
     * Banner bids are 300x250 when ViewSize is a RectangleViewSize and 300x50 otherwise, including
     * when the entry is missing. MREC bids are 300x250 unless the real type is native. Every other
     * type bids by unit id alone. For example, a BA request without ViewSize yields
     * BannerBidRequestParams with width 300 and height 50.
     */
    private fun createBidManager(param: AdLoadParam): BidManager {
        return when (param.adType) {
            AdType.BA -> {
                // A missing entry becomes null and takes the else branch, while an entry of
                // another type makes the cast throw ClassCastException.
                val adViewSize = param["ViewSize"] as AdViewSize?
                val bannerParams = when (adViewSize) {
                    is AdViewSize.RectangleViewSize -> {
                        BannerBidRequestParams(
                            null,
                            param.adUnitId,
                            300,
                            250
                        )
                    }

                    else -> {
                        BannerBidRequestParams(
                            null,
                            param.adUnitId,
                            300,
                            50
                        )
                    }
                }
                LogUtil.debug(
                    "[Plutus]AdChlMintegral",
                    "bid adViewSize $adViewSize, chlSize:${bannerParams.width}x${bannerParams.height}"
                )
                BidManager(bannerParams)
            }
            AdType.MREC -> {
                // A native MREC bids with no banner params, which matches loadAdMREC loading it
                // through NativeAd instead of BannerAd.
                if (param.realAdType == AdType.NA) {
                    BidManager(null, param.adUnitId)
                } else {
                    val bannerParams = BannerBidRequestParams(
                        null,
                        param.adUnitId,
                        300,
                        250
                    )
                    BidManager(bannerParams)
                }
            }
            else -> BidManager(null, param.adUnitId)
        }
    }

    /**
     * Guards run in order: the top activity first, then the bid response. The first one missing is
     * reported as a FailedAdUnit with code -1, and no SDK object is created.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val act = context.lifecycleManager.getTopActivity()
            if (act == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            // The cast is nullable, so an absent key fails the load cleanly, but a value of
            // another type would throw here instead.
            val bidResponse = param["BidResponse"] as BidResponsed?
            if (bidResponse == null) {
                cb.invokeWith(
                    FailedAdUnit(
                        context,
                        -1,
                        "no bidTResponse"
                    )
                )
                return@launchOnMain
            }
            // A missing price defaults to 0.0, and the unit later stores this value as its ecpm.
            val price = param.getOrDefault("BidPrice", 0.0).toDouble()
            // Building the unit already sends the bid's win notice (see BidAdUnit), before the
            // load outcome is known.
            val ad = BannerAd(
                act,
                param.adUnitId,
                price,
                bidResponse
            )
            ad.loadBannerAd(
                param,
                LoadAdBACallback(this@AdChlMintegral, param, ad, cb),
                LoadAdBAFailCallback(cb, this@AdChlMintegral)
            )
        }
    }

    /**
     * Follows the same guards and price handling as loadBanner. The InterstitialAd reports to
     * LoadAdISCallback on success and AdIsLoadErrorCallback on failure.
     */
    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val act = context.lifecycleManager.getTopActivity()
            if (act == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            val bidResponse = param["BidResponse"] as BidResponsed?
            if (bidResponse == null) {
                cb.invokeWith(
                    FailedAdUnit(
                        context,
                        -1,
                        "no bidTResponse"
                    )
                )
                return@launchOnMain
            }
            val price = param.getOrDefault("BidPrice", 0.0).toDouble()
            val ad = InterstitialAd(
                act,
                param.adUnitId,
                price,
                bidResponse
            )
            ad.loadInterstitial(
                param,
                LoadAdISCallback(this@AdChlMintegral, param, ad, cb),
                AdIsLoadErrorCallback(cb, this@AdChlMintegral)
            )
        }
    }

    /**
     * This branch must stay in step with the MREC case of createBidManager, because the bid type
     * decides which unit can use the token.
     */
    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val act = context.lifecycleManager.getTopActivity()
            if (act == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            val bidResponse = param["BidResponse"] as BidResponsed?
            if (bidResponse == null) {
                cb.invokeWith(
                    FailedAdUnit(
                        context,
                        -1,
                        "no bidTResponse"
                    )
                )
                return@launchOnMain
            }
            val price = param.getOrDefault("BidPrice", 0.0).toDouble()
            if (param.realAdType == AdType.NA) {
                // NativeAd casts its Context to Activity, which holds here because act comes from
                // getTopActivity.
                val ad = NativeAd(
                    act,
                    param.adUnitId,
                    price,
                    bidResponse
                )
                ad.loadNative(
                    param,
                    MrecAdSuccessCallback(this@AdChlMintegral, param, ad, cb),
                    MrecNAMrecErrorCallback(cb, this@AdChlMintegral)
                )
            } else {
                // loadBannerAd sizes itself from the ViewSize entry, so this fallback loads at
                // 300x250 only when that entry is a RectangleViewSize.
                val ad = BannerAd(
                    act,
                    param.adUnitId,
                    price,
                    bidResponse
                )
                ad.loadBannerAd(
                    param,
                    MrecFallbackSuccessCallback(this@AdChlMintegral, param, ad, cb),
                    MrecErrorCallback(cb, this@AdChlMintegral)
                )
            }
        }
    }

    /**
     * This only preloads the splash. The caller must set SplashAd.splashContainer before the unit
     * is shown, or showing reports ShowFailed.
     */
    override fun loadSplash(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val act = context.lifecycleManager.getTopActivity()
            if (act == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            val bidResponse = param["BidResponse"] as BidResponsed?
            if (bidResponse == null) {
                cb.invokeWith(
                    FailedAdUnit(
                        context,
                        -1,
                        "no bidTResponse"
                    )
                )
                return@launchOnMain
            }
            val price = param.getOrDefault("BidPrice", 0.0).toDouble()
            val ad = SplashAd(
                act,
                param.adUnitId,
                price,
                bidResponse
            )
            ad.loadSplash(
                param,
                SplashAdSuccessCallback(this@AdChlMintegral, param, ad, cb),
                SplashAdErrorCallback(cb, this@AdChlMintegral)
            )
        }
    }

    /**
     * Follows the same guard and price flow as the other loads, with RewardVideoAd loading through
     * the bid token.
     */
    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val act = context.lifecycleManager.getTopActivity()
            if (act == null) {
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            val bidResponse = param["BidResponse"] as BidResponsed?
            if (bidResponse == null) {
                cb.invokeWith(
                    FailedAdUnit(
                        context,
                        -1,
                        "no bidTResponse"
                    )
                )
                return@launchOnMain
            }
            val price = param.getOrDefault("BidPrice", 0.0).toDouble()
            val ad = RewardVideoAd(
                act,
                param.adUnitId,
                price,
                bidResponse
            )
            ad.loadRewardVideo(
                param,
                RewardedAdSuccessCallback(this@AdChlMintegral, param, ad, cb),
                RewardedAdErrorCallback(cb, this@AdChlMintegral)
            )
        }
    }

    /**
     * The SDK configuration is built from the split id and key. cb is passed only to
     * InitStatusListener, so that listener is what resumes the continuation.
     */
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        context.launchOnMain {
            // the configured id has the form "appId#appKey"
            val appIdKeyPair = appId.split("#")
            // Kotlin's split always returns at least one element, so this always takes the first
            // part. The local appId shadows the constructor property for the rest of the block.
            val appId = if (appIdKeyPair.isNotEmpty()) appIdKeyPair[0] else ""
            val appKey = if (appIdKeyPair.size > 1) appIdKeyPair[1] else ""
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            val maps = sdk.getMBConfigurationMap(appId, appKey)
            val listener = InitStatusListener(this@AdChlMintegral, cb)
            sdk.init(maps, context.context, listener)
        }
    }

    /**
     * Base for every Mintegral unit here. Construction immediately sends the bid's win notice and
     * sets ecpm to the winning price, so a unit should be built only once the load is going ahead.
     */
    open class BidAdUnit(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        private val bidResponse: BidResponsed
    ) : BaseAdUnit(context, adUnitId, wonPrice) {
        /**
         * The token each subclass passes to its handler's bid load call. It is an empty string
         * when the response carries none.
         */
        protected val bidToken: String

        init {
            bidResponse.sendWinNotice(context)
            ecpm = wonPrice
            bidToken = bidResponse.bidToken ?: ""
        }
    }

    /**
     * Wraps an MBBidRewardVideoHandler that is created together with the unit. A load installs
     * RewardVideoAdListener with this unit and both callbacks, then loads by bid token.
     */
    class RewardVideoAd constructor(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        bidResponse: BidResponsed
    ) : BidAdUnit(context, adUnitId, wonPrice, bidResponse) {
        private val rewardHandler: MBBidRewardVideoHandler =
            MBBidRewardVideoHandler(context, null, adUnitId)

        fun loadRewardVideo(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            // The listener is registered before loadFromBid, so the outcome of this load is
            // delivered to the success and failure callbacks.
            rewardHandler.setRewardVideoListener(
                RewardVideoAdListener(
                    success,
                    this,
                    failure
                )
            )
            rewardHandler.loadFromBid(bidToken)
        }

        /**
         * This unit displays itself from onRelease by calling showFromBid on the handler that was
         * loaded from the token.
         */
        override fun onRelease() {
            rewardHandler.showFromBid()
        }

        /**
         * Runs the base cleanup first, then clears the handler's video cache.
         */
        override fun clearListener() {
            super.clearListener()
            rewardHandler.clearVideoCache()
        }
    }

    /**
     * Preloads by bid token and later shows into splashContainer, which the caller assigns between
     * load and show.
     */
    class SplashAd constructor(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        bidResponse: BidResponsed
    ) : BidAdUnit(context, adUnitId, wonPrice, bidResponse) {
        private val splashHandler: MBSplashHandler = MBSplashHandler(null, adUnitId)
        /**
         * A null value at show time makes onRelease report ShowFailed without touching the SDK.
         * clearListener resets it to null.
         */
        var splashContainer: ViewGroup? = null

        fun loadSplash(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            splashHandler.splashLoadListener = SplashLoadListener(success, this, failure)
            splashHandler.preLoadByToken(bidToken)
        }

        override fun onRelease() {
            // Read once into a local so the null check and the show call use the same container.
            val container = splashContainer
            if (container == null) {
                listener?.invoke(AdUnit.Status.ShowFailed)
                return
            }
            // A show listener is installed on each show. It maps success to Shown, failure to
            // ShowFailed with info recorded, dismiss to Closed and click to Clicked, and ignores
            // zoom-out and tick events.
            splashHandler.setSplashShowListener(object : MBSplashShowListener {
                override fun onShowSuccessed(ids: MBridgeIds?) {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
                    // A null SDK message is replaced so the recorded AdUnitError always carries some
                    // text.
                    val message = msg ?: "show failure"
                    // The error code is 1001 and the text always has a fixed "code: -1" prefix, so
                    // msg "timeout" becomes "code: -1, msg: timeout".
                    info = AdUnitError(1001, "code: -1, msg: $message")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onZoomOutPlayStart(ids: MBridgeIds?) {
                }

                override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
                }

                override fun onDismiss(ids: MBridgeIds?, type: Int) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdTick(ids: MBridgeIds?, ms: Long) {}

                override fun onAdClicked(ids: MBridgeIds?) {
                    listener?.invoke(AdUnit.Status.Clicked)
                }

            })

            // The show uses the same bid token that was passed to preLoadByToken.
            splashHandler.show(container, bidToken)
        }

        /**
         * Destroys the handler after the base cleanup and drops the container so this unit no
         * longer references it.
         */
        override fun clearListener() {
            super.clearListener()
            splashHandler.onDestroy()
            splashContainer = null
        }
    }

    /**
     * The MBBannerView is created with the application context when the unit is built.
     * loadBannerAd then uses one size choice for the SDK banner size, the view's layout params,
     * and viewWidth and viewHeight.
     */
    class BannerAd internal constructor(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        bidResponse: BidResponsed
    ) : BidAdUnit(context, adUnitId, wonPrice, bidResponse) {

        val bannerView = MBBannerView(context.applicationContext)

        fun loadBannerAd(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            // The default is full width by 50dp with a 300x50 SDK size. A RectangleViewSize
            // switches to 300x250dp with a 300x250 SDK size.
            val adViewSize = param["ViewSize"] as AdViewSize?
            var chlW = ViewGroup.LayoutParams.MATCH_PARENT
            var chlH = DisplayUtils.dpToPx(context, 50f)
            var bannerSize = BannerSize(5, 300, 50)
            when (adViewSize) {
                is AdViewSize.RectangleViewSize -> {
                    chlW = DisplayUtils.dpToPx(context, 300f)
                    chlH = DisplayUtils.dpToPx(context, 250f)
                    bannerSize = BannerSize(5, 300, 250)
                }
                else -> {
                }
            }
            LogUtil.debug(
                "[Plutus]AdChlMintegral",
                "load adViewSize $adViewSize, chlSize:${bannerSize.width}x${bannerSize.height}"
            )
            // Set before loading so these fields match the layout params applied to bannerView
            // below.
            viewWidth = chlW
            viewHeight = chlH
            bannerView.init(
                bannerSize,
                null,
                adUnitId
            )
            bannerView.setAllowShowCloseBtn(false)
            bannerView.layoutParams = FrameLayout.LayoutParams(chlW, chlH)
            // The listener receives this unit and both callbacks, so load results from loadFromBid
            // go to success or failure.
            bannerView.setBannerAdListener(BannerListener(success, this, failure))
            bannerView.setRefreshTime(0)
            // Loading by token happens last, after init, layout and listener are all in place.
            bannerView.loadFromBid(bidToken)
        }

        var bannerShown = false

        /**
         * Runs the base cleanup, then calls release on the banner view.
         */
        override fun clearListener() {
            super.clearListener()
            bannerView.release()
        }
    }

    /**
     * Wraps an MBBidNewInterstitialHandler. A load registers InterstitialListener before loading
     * by bid token.
     */
    class InterstitialAd constructor(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        bidResponse: BidResponsed
    ) : BidAdUnit(context, adUnitId, wonPrice, bidResponse) {
        private val interstitialHandler = MBBidNewInterstitialHandler(context, null, adUnitId)

        fun loadInterstitial(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            interstitialHandler.setInterstitialVideoListener(
                InterstitialListener(
                    success,
                    this,
                    failure
                )
            )
            interstitialHandler.loadFromBid(bidToken)
        }

        /**
         * As with rewarded video, the ad is shown from onRelease through showFromBid.
         */
        override fun onRelease() {
            interstitialHandler.showFromBid()
        }

        /**
         * Runs the base cleanup, then clears the handler's video cache.
         */
        override fun clearListener() {
            super.clearListener()
            interstitialHandler.clearVideoCache()
        }
    }

    /**
     * The handler initializer casts context to Activity, so constructing this unit with any other
     * Context throws ClassCastException. loadMrec passes the top activity.
     */
    class NativeAd constructor(
        context: Context,
        adUnitId: String,
        wonPrice: Double,
        bidResponse: BidResponsed
    ) : BidAdUnit(context, adUnitId, wonPrice, bidResponse) {
        private val nativeHandler: MBNativeAdvancedHandler =
            MBNativeAdvancedHandler(context as Activity, null, adUnitId)

        fun loadNative(
            param: AdLoadParam,
            success: (BaseAdUnit) -> Unit,
            failure: (Int, String) -> Unit
        ) {
            // The size is fixed at 300x250dp whatever ViewSize says. The same pixel values go to
            // the handler and to viewWidth and viewHeight.
            val chlW = DisplayUtils.dpToPx(context, 300f)
            val chlH = DisplayUtils.dpToPx(context, 250f)
            nativeHandler.setNativeViewSize(chlW, chlH)
            viewWidth = chlW
            viewHeight = chlH
            nativeHandler.adListener = NativeListener(success, this, failure)
            nativeHandler.loadByToken(bidToken)
        }

        /**
         * Forwards the host's lifecycle to the handler: true calls onResume and false calls
         * onPause.
         */
        fun setResumed(resumed: Boolean) {
            if (resumed) {
                nativeHandler.onResume()
            } else {
                nativeHandler.onPause()
            }
        }

        /**
         * Kotlin runs property initializers and init blocks in declaration order, so this runs
         * after nativeHandler exists and before adViewGroup is read.
         */
        init {
            nativeHandler.autoLoopPlay(3)
            nativeHandler.playMuteState = 1
        }

        /**
         * Read once from the handler during construction.
         */
        val adViewGroup: ViewGroup = nativeHandler.adViewGroup

        var adShown = false

        /**
         * The handler is released after the listener is cleared; a new NativeAd is needed for any
         * later load.
         */
        override fun clearListener() {
            super.clearListener()
            nativeHandler.release()
        }
    }
}
