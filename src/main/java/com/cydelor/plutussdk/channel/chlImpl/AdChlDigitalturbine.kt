/*
 * Connects one external ad SDK to the AdChannel contract. initChannel starts the SDK with the
 * first '#'-separated field of appId. Each load method builds a wrapper, requests an ad and
 * answers cb through invokeWith with either a channel unit or a FailedAdUnit. Every wrapper owns
 * one InneractiveAdSpot with a unit controller attached in init. Its loadAd sets an events
 * listener and a request listener, then calls requestAd. Load results go through success/failure
 * lambdas. Display events (Shown, Clicked, Closed, ShowFailed, Rewarded) go through the inherited
 * listener, with ecpm and info written on the wrapper.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUDigitalturbineBA
import com.cydelor.plutussdk.channel.unitImpl.AdUDigitalturbineNA
import com.cydelor.plutussdk.channel.unitImpl.DigitalturbineInterstitialUnit
import com.cydelor.plutussdk.channel.unitImpl.DigitalturbineRewardUnit
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.completeWithValue
import com.cydelor.plutussdk.event.AnalyticsEvent
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

/**
 * Channel for AdChannelType.Digitalturbine. appId may carry extra '#'-separated fields after the
 * id handed to the SDK.
 */
class AdChlDigitalturbine(context: AdContext, appId: String) : AdChannel(
    context, appId, AdChannelType.Digitalturbine
) {

    companion object {
        /**
         * Prefix shared by every log line of the channel and its nested wrappers.
         */
        private const val TAG = "[Plutus]AdChlDigitalturbine"
    }

    override fun loadMrec(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        // The ad type is routed by realAdType. MREC shares the native loader with NA, and any type
        // this channel cannot serve gets defaultAdUnit.
        when(param.realAdType) {
            // A BA request arriving here still goes to the banner loader, which fails with "no
            // activity" when no activity is on top.
            AdType.BA -> loadBanner(param, cb)
            AdType.MREC,
            AdType.NA -> loadNative(param, cb)
            else -> cb.invokeWith(defaultAdUnit)
        }
    }

    /**
     * Built on the application-level context from AdContext, not an activity. The loaded wrapper
     * itself is passed into AdUDigitalturbineNA, and failures keep the wrapper's code (always -1
     * here) and message.
     */
    override fun loadNative(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = NativeAdWrapper(context.context, param.adUnitId)
        ad.loadAd(param, {
            // Reached only when the spot reported a successful request and was ready at that
            // moment.
            cb.invokeWith(AdUDigitalturbineNA(context, param, ad))
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdNA error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    /**
     * Same shape as loadNative, but uses a fullscreen wrapper whose success is wrapped in
     * DigitalturbineRewardUnit.
     */
    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = RewardedAdWrapper(context.context, param.adUnitId)
        ad.loadAd(param, {
            cb.invokeWith(DigitalturbineRewardUnit(context, param, ad))
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdRW error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    /**
     * Completes cb from the SDK's initialize callback. Only the SUCCESSFULLY status maps to
     * InitStatus.Success, and every other status maps to Failure. Start, success and failure each
     * report their own analytics event tagged with this channel's type value.
     */
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        // For "app#spot" params is ["app", "spot"]. Without a '#', split returns the whole appId
        // as its only element, so id then equals appId.
        val params = appId.split("#")
        val id = params.getOrNull(0)
        val spotId = params.getOrNull(1)

        // Verbose SDK logging is switched on only in debug mode; otherwise the SDK keeps its own
        // level.
        if (context.sdkConfig.debugMode) {
            InneractiveAdManager.setLogLevel(Log.VERBOSE)
        }
        // Declared var so the same variable can be reassigned to the outcome event inside the
        // callback.
        var event = AnalyticsEvent.Factory.createWithKeyValue("initialize_start", "channel", type.value)
        context.trackEventOnce(event)
        InneractiveAdManager.initialize(context.context, id ?: appId) { status ->
            if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                LogUtil.d(TAG, "[InitChl] ${type.value} success")
                // The continuation is completed before the outcome event is tracked.
                cb.completeWithValue(InitStatus.Success)

                event = AnalyticsEvent.Factory.createWithKeyValue("initialize_success", "channel", type.value)
                context.trackEventOnce(event)
            } else {
                LogUtil.d(TAG, "[InitChl] ${type.value} fail")
                cb.completeWithValue(InitStatus.Failure)

                event = AnalyticsEvent.Factory.createWithKeyValue("initialize_fail", "channel", type.value)
                context.trackEventOnce(event)
            }
        }
    }

    /**
     * Runs on the main thread because it needs the top activity, which becomes the banner
     * wrapper's Context instead of the application context used by the other formats.
     */
    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            val activity = context.lifecycleManager.getTopActivity()
            if (activity == null) {
                // No request is made without an activity; the caller gets a FailedAdUnit with code
                // -1.
                cb.invokeWith(FailedAdUnit(context, -1, "no activity"))
                return@launchOnMain
            }
            val ad = BannerAdWrapper(activity, param.adUnitId)
            ad.loadAd(param, {
                cb.invokeWith(AdUDigitalturbineBA(context, param, ad))
            }, { code, msg ->
                LogUtil.e(TAG, "loadAdBA error: $msg")
                cb.invokeWith(FailedAdUnit(context, code, msg))
            })
        }
    }

    /**
     * Fullscreen load; showing happens later through the wrapper's onBindActivity.
     */
    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        val ad = InterstitialAdWrapper(context.context, param.adUnitId)
        ad.loadAd(param, {
            cb.invokeWith(DigitalturbineInterstitialUnit(context, param, ad))
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdIS error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    // Polls every 500 ms for up to 60 s; falls back to the default unit if the load never finishes
    private fun waitLoadResultWithTimeOut(ad: BaseAdUnit, param: AdLoadParam, cb: (AdUnit) -> Unit) {
        context.launchOnMain {
            // waited counts milliseconds: at most 120 steps of 500 ms before giving up at 60000.
            var waited = 0
            while (!ad.isReady && waited < 60000) {
                delay(500L)
                waited += 500
            }
            // cb is called from here only when isReady is still false after the loop. If isReady
            // became true, nothing is sent from this method.
            if (!ad.isReady) {
                LogUtil.e(TAG, "[loadAd] error, server no response at long time, $param")
                cb.invokeWith(defaultAdUnit)
            }
        }
    }

    /**
     * Banner wrapper around a spot with an inline view controller. The base price starts at 0.0,
     * and ecpm is set only when an impression arrives.
     */
    class BannerAdWrapper(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        private val spot: InneractiveAdSpot = InneractiveAdSpotManager.get().createSpot()
        private val viewController = InneractiveAdViewUnitController()

        init {
            // The controller must be attached before requestAd so the spot has a unit to fill and
            // to return as selectedUnitController.
            spot.addUnitController(viewController)
        }

        /**
         * After the base clears the listener the spot is destroyed, so the wrapper cannot load or
         * bind again.
         */
        override fun clearListener() {
            super.clearListener()
            spot.destroy()
        }

        /**
         * The events listener and request listener are both set before requestAd, so the request's
         * result and later display events reach this wrapper.
         */
        fun loadAd(param: AdLoadParam,
                   success: (BaseAdUnit) -> Unit,
                   failure: (code: Int, msg: String) -> Unit) {
            val adRequest = InneractiveAdRequest(adUnitId)
            val requestListener = BannerLoadListener(success, this, failure)
            viewController.eventsListener = object :
                InneractiveAdViewEventsListenerWithImpressionData,
                InneractiveAdViewEventsListener {
                override fun onAdClicked(adSpot: InneractiveAdSpot) {
                    // Events arriving while listener is null are dropped.
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                }

                override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
                }

                override fun onAdEnteredErrorState(
                    adSpot: InneractiveAdSpot,
                    error: InneractiveUnitController.AdDisplayError
                ) {
                    error.printStackTrace()
                    // info is written before ShowFailed is emitted, so a listener reading info
                    // sees this error. The code is always 1001, and the SDK error text is
                    // embedded.
                    info = AdUnitError(1001, "code:-1, msg:$error")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                    // The spot is destroyed after a display error, so the banner cannot be shown
                    // again.
                    spot.destroy()
                }

                override fun onAdExpanded(spot: InneractiveAdSpot) {

                }

                override fun onAdResized(spot: InneractiveAdSpot) {

                }

                override fun onAdCollapsed(spot: InneractiveAdSpot) {

                }

                // The overload without impression data does nothing; Shown is emitted only from
                // the overload that carries pricing.
                override fun onAdImpression(adSpot: InneractiveAdSpot) {

                }

                override fun onAdImpression(spot: InneractiveAdSpot, data: ImpressionData?) {
                    LogUtil.d(TAG, "Banner onAdImpression:$data")
                    // The SDK price is scaled by 1000: a pricing value of 0.002 gives ecpm 2.0.
                    // Null data or null pricing gives 0.0.
                    ecpm = (data?.pricing?.value ?: 0.0) * 1000
                    LogUtil.d(TAG, "Banner onAdImpression revenue:$ecpm")
                    listener?.invoke(AdUnit.Status.Shown)
                }
            }
            spot.requestListener = requestListener
            spot.requestAd(adRequest)
        }

        /**
         * Binds only if the spot already holds a loaded ad; otherwise the view is left untouched.
         * The base onRelease runs first either way.
         */
        fun bindView(view: AdUnitView) {
            super.onRelease()
            if (spot.isReady) {
                // The cast relies on the view controller added in init being the only controller
                // on this spot.
                val controller = spot.selectedUnitController as InneractiveAdViewUnitController
                controller.bindView(view)
            }
        }

        /**
         * Nested class, so it can reach the wrapper's private spot to destroy it on failure.
         */
        class BannerLoadListener(
            private val success: (BaseAdUnit) -> Unit,
            private val wrapper: BannerAdWrapper,
            private val failure: (code: Int, msg: String) -> Unit
        ) : InneractiveAdSpot.RequestListener {

            override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
                // A successful request whose spot is not ready is treated as a failure with code
                // -1 and "no ad load", and the spot is destroyed.
                if (inneractiveAdSpot.isReady) {
                    success.invoke(wrapper)
                } else {
                    failure.invoke(-1, "no ad load")
                    wrapper.spot.destroy()
                }
            }

            override fun onInneractiveFailedAdRequest(
                inneractiveAdSpot: InneractiveAdSpot,
                inneractiveErrorCode: InneractiveErrorCode
            ) {
                LogUtil.e(TAG, "[AdLoad] onNativeAdLoadFail, code: -1, msg: $inneractiveErrorCode")
                // Setting isReady on failure ends the polling loop in waitLoadResultWithTimeOut if
                // one is watching this wrapper; success does not set it here.
                wrapper.isReady = true
                failure.invoke(-1, inneractiveErrorCode.toString())
                wrapper.spot.destroy()
            }

        }
    }

    /**
     * Same structure as BannerAdWrapper, but built with the context passed by loadNative and
     * logging each display event. Used for both NA and MREC loads.
     */
    class NativeAdWrapper(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        private val spot: InneractiveAdSpot = InneractiveAdSpotManager.get().createSpot()
        private val viewController = InneractiveAdViewUnitController()

        init {
            spot.addUnitController(viewController)
        }

        override fun clearListener() {
            super.clearListener()
            // Destroys the spot after the base clears the listener; later bindView calls find it
            // not ready.
            spot.destroy()
        }

        fun loadAd(param: AdLoadParam,
                   success: (BaseAdUnit) -> Unit,
                   failure: (code: Int, msg: String) -> Unit) {
            val adRequest = InneractiveAdRequest(adUnitId)
            val requestListener = NativeLoadListener(success, this, failure)
            // Create an EventsListener instance
            viewController.eventsListener =
                object : InneractiveAdViewEventsListenerWithImpressionData,
                    InneractiveAdViewEventsListener {
                    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdWillCloseInternalBrowser")
                    }

                    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdWillOpenExternalApp")
                    }

                    override fun onAdCollapsed(spot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdCollapsed")
                    }

                    override fun onAdEnteredErrorState(
                        adSpot: InneractiveAdSpot,
                        error: InneractiveUnitController.AdDisplayError
                    ) {
                        LogUtil.d(TAG, "Native onAdEnteredErrorState")
                        error.printStackTrace()
                        // Same error mapping as the banner: fixed code 1001 set into info, then
                        // ShowFailed, then the spot is destroyed.
                        info = AdUnitError(1001, "code:-1, msg:$error")
                        listener?.invoke(AdUnit.Status.ShowFailed)
                        spot.destroy()
                    }

                    override fun onAdExpanded(spot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdExpanded")
                    }

                    override fun onAdResized(spot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdResized")
                    }

                    override fun onAdClicked(adSpot: InneractiveAdSpot) {
                        LogUtil.d(TAG, "Native onAdClicked")
                        listener?.invoke(AdUnit.Status.Clicked)
                    }

                    override fun onAdImpression(adSpot: InneractiveAdSpot) {

                    }

                    override fun onAdImpression(spot: InneractiveAdSpot, data: ImpressionData?) {
                        LogUtil.d(TAG, "Native onAdImpression:$data")
                        // Example: pricing value 0.0015 gives ecpm 1.5; missing data or pricing
                        // gives 0.0.
                        ecpm = (data?.pricing?.value ?: 0.0) * 1000
                        LogUtil.d(TAG, "Native onAdImpression revenue:$ecpm")
                        listener?.invoke(AdUnit.Status.Shown)
                    }
                }

            // set the listener on the spot, and make the request
            spot.requestListener = requestListener
            spot.requestAd(adRequest)
        }

        fun bindView(view: AdUnitView) {
            super.onRelease()
            if (spot.isReady) {
                // Assumes the view controller from init is the selected one; the view is bound
                // only while the spot is ready.
                val controller = spot.selectedUnitController as InneractiveAdViewUnitController
                controller.bindView(view)
            }
        }

        class NativeLoadListener(
            private val success: (BaseAdUnit) -> Unit,
            private val wrapper: NativeAdWrapper,
            private val failure: (code: Int, msg: String) -> Unit
        ) : InneractiveAdSpot.RequestListener {

            override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
                // Spot not ready despite a successful request is reported as -1 "no ad load" and
                // ends the spot.
                if (inneractiveAdSpot.isReady) {
                    success.invoke(wrapper)
                } else {
                    failure.invoke(-1, "no ad load")
                    wrapper.spot.destroy()
                }
            }

            override fun onInneractiveFailedAdRequest(
                inneractiveAdSpot: InneractiveAdSpot,
                inneractiveErrorCode: InneractiveErrorCode
            ) {
                LogUtil.e(TAG, "[AdLoad] onNativeAdLoadFail, code: -1, msg: $inneractiveErrorCode")
                // The failure path sets isReady and destroys the spot, so this wrapper cannot be
                // reloaded.
                wrapper.isReady = true
                failure.invoke(-1, inneractiveErrorCode.toString())
                wrapper.spot.destroy()
            }
        }
    }

    /**
     * Interstitial wrapper. spot is public, unlike in the view-based wrappers. The video content
     * controller is attached to the fullscreen controller before that controller joins the spot.
     */
    class InterstitialAdWrapper(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        val spot: InneractiveAdSpot = InneractiveAdSpotManager.get().createSpot()
        private val fullscreenController = InneractiveFullscreenUnitController()
        private val contentController = InneractiveFullscreenVideoContentController()

        init {
            fullscreenController.addContentController(contentController)
            spot.addUnitController(fullscreenController)
        }

        /**
         * Shows the ad on the given activity only when the spot is ready; otherwise the call does
         * nothing and emits no status.
         */
        override fun onBindActivity(activity: Activity) {
            if (spot.isReady) {
                val controller =
                    spot.selectedUnitController as InneractiveFullscreenUnitController
                controller.show(activity)
            }
        }

        fun loadAd(param: AdLoadParam,
                   success: (BaseAdUnit) -> Unit,
                   failure: (code: Int, msg: String) -> Unit) {
            val requestListener = object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
                    // isReady is set on both outcomes before the spot is checked, so a true
                    // isReady means the request finished, not that an ad loaded.
                    isReady = true
                    if (spot.isReady) {
                        success.invoke(this@InterstitialAdWrapper)
                    } else {
                        // The spot answered successfully but holds no usable ad; the caller gets
                        // -1 and the spot is released.
                        failure.invoke(-1, "no ad load")
                        spot.destroy()
                    }

                }

                override fun onInneractiveFailedAdRequest(
                    inneractiveAdSpot: InneractiveAdSpot,
                    inneractiveErrorCode: InneractiveErrorCode
                ) {
                    isReady = true
                    // The SDK error code is reduced to its string form; the numeric code passed on
                    // is always -1.
                    failure.invoke(-1, inneractiveErrorCode.toString())
                    spot.destroy()
                }
            }

            // Listener for fullscreen display events. Only impression-with-data, click, dismissal
            // and error states reach listener; the other callbacks are ignored or only logged.
            fullscreenController.eventsListener = object : InneractiveAdViewEventsListenerWithImpressionData,
                com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener {
                override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Interstitial onAdWillCloseInternalBrowser")
                }

                override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Interstitial onAdWillOpenExternalApp")
                }

                override fun onAdExpanded(spot: InneractiveAdSpot) {
                }

                override fun onAdResized(spot: InneractiveAdSpot) {
                }

                override fun onAdCollapsed(spot: InneractiveAdSpot) {
                }

                override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
                }

                override fun onAdImpression(spot: InneractiveAdSpot, data: ImpressionData?) {
                    LogUtil.d(TAG, "Interstitial onAdImpression:$data")
                    // Example: a pricing value of 0.004 gives ecpm 4.0; null data or pricing gives
                    // 0.0.
                    ecpm = (data?.pricing?.value ?: 0.0) * 1000
                    LogUtil.d(TAG, "Interstitial onAdImpression revenue:$ecpm")
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Interstitial onAdClicked")
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Interstitial onAdDismissed")
                    listener?.invoke(AdUnit.Status.Closed)
                    // Closed is emitted before the spot is destroyed, so listeners see the close
                    // while the spot still exists.
                    spot.destroy()
                }

                override fun onAdEnteredErrorState(
                    inneractiveAdSpot: InneractiveAdSpot,
                    adDisplayError: InneractiveUnitController.AdDisplayError
                ) {
                    LogUtil.d(TAG, "Interstitial onAdEnteredErrorState")
                    adDisplayError.printStackTrace()
                    // Reports ShowFailed with code 1001. This handler leaves the spot alive,
                    // unlike the other wrappers' error handlers.
                    info = AdUnitError(1001, "code:-1, msg:$adDisplayError")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                }

            }
            spot.requestListener = requestListener
            val spotAdRequest = InneractiveAdRequest(adUnitId)
            spot.requestAd(spotAdRequest)
        }
    }

    /**
     * Rewarded wrapper with the same spot and controller layout as InterstitialAdWrapper, plus a
     * reward callback registered in loadAd.
     */
    class RewardedAdWrapper(context: Context, adUnitId: String) : BaseAdUnit(context, adUnitId, 0.0) {
        val spot: InneractiveAdSpot = InneractiveAdSpotManager.get().createSpot()
        private val fullscreenController = InneractiveFullscreenUnitController()
        private val contentController = InneractiveFullscreenVideoContentController()

        init {
            fullscreenController.addContentController(contentController)
            spot.addUnitController(fullscreenController)
        }

        /**
         * Shows on the given activity only if the spot is ready; nothing happens otherwise.
         */
        override fun onBindActivity(activity: Activity) {
            if (spot.isReady) {
                val controller =
                    spot.selectedUnitController as InneractiveFullscreenUnitController
                controller.show(activity)
            }
        }

        fun loadAd(param: AdLoadParam,
                   success: (BaseAdUnit) -> Unit,
                   failure: (code: Int, msg: String) -> Unit) {
            val spotAdRequest = InneractiveAdRequest(adUnitId)

            val requestListener = object : InneractiveAdSpot.RequestListener {

                override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
                    // Marks the request finished on either outcome; success is delivered only if
                    // the spot is ready.
                    isReady = true
                    if (spot.isReady) {
                        success.invoke(this@RewardedAdWrapper)
                    } else {
                        failure.invoke(-1, "no ad load")
                        spot.destroy()
                    }
                }

                override fun onInneractiveFailedAdRequest(
                    inneractiveAdSpot: InneractiveAdSpot,
                    inneractiveErrorCode: InneractiveErrorCode
                ) {
                    isReady = true
                    // The caller sees code -1 with the SDK error's text, and the spot is destroyed
                    // so the wrapper is spent.
                    failure.invoke(-1, inneractiveErrorCode.toString())
                    spot.destroy()
                }

            }

            fullscreenController.eventsListener = object : InneractiveAdViewEventsListenerWithImpressionData,
                com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener {

                override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Rewarded onAdWillCloseInternalBrowser")
                }

                override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Rewarded onAdWillOpenExternalApp")

                }

                override fun onAdExpanded(spot: InneractiveAdSpot) {
                }

                override fun onAdResized(spot: InneractiveAdSpot) {
                }

                override fun onAdCollapsed(spot: InneractiveAdSpot) {
                }

                override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
                }

                override fun onAdImpression(spot: InneractiveAdSpot, data: ImpressionData?) {
                    LogUtil.d(TAG, "Rewarded onAdImpression:$data")
                    // Example: pricing value 0.01 gives ecpm 10.0; null data or pricing gives 0.0.
                    ecpm = (data?.pricing?.value ?: 0.0) * 1000
                    LogUtil.d(TAG, "Rewarded onAdImpression revenue:$ecpm")
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Rewarded onAdClicked")
                    listener?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
                    LogUtil.d(TAG, "Rewarded onAdDismissed")
                    listener?.invoke(AdUnit.Status.Closed)
                    // Closed is emitted first, then the spot is destroyed.
                    spot.destroy()
                }

                override fun onAdEnteredErrorState(
                    inneractiveAdSpot: InneractiveAdSpot,
                    adDisplayError: InneractiveUnitController.AdDisplayError
                ) {
                    LogUtil.d(TAG, "Rewarded onAdEnteredErrorState")
                    adDisplayError.printStackTrace()
                    info = AdUnitError(1001, "code:-1, msg:$adDisplayError")
                    listener?.invoke(AdUnit.Status.ShowFailed)
                    // ShowFailed is sent after info is set, and the spot is then destroyed.
                    spot.destroy()
                }

            }
            // Rewarded is a separate status from Shown and Closed. Its order relative to those
            // events depends on when the SDK calls this callback.
            fullscreenController.setRewardedListener {
                listener?.invoke(AdUnit.Status.Rewarded)
            }

            // The request listener is set before requestAd so the load result reaches this
            // wrapper.
            spot.requestListener = requestListener
            spot.requestAd(spotAdRequest)
        }
    }
}
