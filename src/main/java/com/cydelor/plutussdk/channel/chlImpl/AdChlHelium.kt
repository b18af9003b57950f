/*
 * Connects the Helium ad SDK to the AdChannel contract by starting the SDK, passing on privacy
 * consent, and loading rewarded, interstitial and banner ads. Each load call first replays the
 * stored consent values through setOption. It then builds a wrapper that creates the matching
 * Helium ad object, attaches a listener and starts loading. The listener turns Helium callbacks
 * into AdUnit.Status events and reports the load result through success and failure lambdas. A
 * winning bid counts as success only if its price reaches the floor price; otherwise the wrapper
 * destroys its ad and reports failure with code -1.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener
import com.chartboost.heliumsdk.ad.HeliumRewardedAd
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdViewSize
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUHeliumBA
import com.cydelor.plutussdk.channel.unitImpl.AdUHelium
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.concurrence.completeWithValue
import kotlinx.coroutines.CancellableContinuation
import java.util.HashMap

/**
 * appId packs the app id and signature, which initChannel splits apart; setOption only reaches
 * Helium once initStatus is Success.
 */
class AdChlHelium(context: AdContext, appId: String) : AdChannel(context, appId, AdChannelType.Helium) {

    companion object {
        private const val TAG = "[Plutus]AdChlHelium"
    }

    /**
     * Owns at most one HeliumBannerAd, created by loadAd and destroyed by clearListener; price is
     * the floor a winning bid must reach.
     */
    class BannerAdWrapper(context: Context, adUnitId: String, price: Double) :
        BaseAdUnit(context, adUnitId, price) {
        private var ad: HeliumBannerAd? = null
        override fun clearListener() {
            super.clearListener()
            ad?.clearAd()
            ad?.destroy()
            ad = null
        }

        /**
         * The non-null assertion holds only between loadAd and clearListener; at any other time it
         * throws NullPointerException.
         */
        val theAd: HeliumBannerAd
            get() = ad!!

        fun loadAd(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            // A RectangleViewSize gives MEDIUM, while a missing entry or any other AdViewSize
            // gives STANDARD; a value of a non-AdViewSize type makes the cast throw.
            val viewSize = param["ViewSize"] as AdViewSize?
            val size = if (viewSize is AdViewSize.RectangleViewSize) {
                HeliumBannerAd.HeliumBannerSize.MEDIUM
            } else {
                HeliumBannerAd.HeliumBannerSize.STANDARD
            }
            HeliumBannerAd(context, adUnitId, size, object : HeliumBannerAdListener {
                // A successful cache reports nothing here; success is only signalled from
                // didReceiveWinningBid.
                override fun didCache(placementName: String, error: HeliumAdError?) {
                    error?.let { failure(it.code, it.message) }
                }

                override fun didClick(placementName: String, error: HeliumAdError?) {
                    if (error == null) {
                        listener?.invoke(AdUnit.Status.Clicked)
                    }
                }

                // For banners the impression callback is the only source of Shown.
                override fun didRecordImpression(placementName: String) {
                    listener?.invoke(AdUnit.Status.Shown)
                }

                override fun didReceiveWinningBid(placementName: String, bidInfo: HashMap<String, String>) {
                    // Example: price "1.5" with floor 1.0 gives ecpm 1.5 and success. A missing or
                    // unparsable price gives 0.0, which passes only when the floor is 0 or below.
                    val sPrice = bidInfo["price"] ?: "0"
                    ecpm = sPrice.toDoubleOrNull() ?: 0.0
                    if (ecpm >= price) {
                        success.invoke(this@BannerAdWrapper)
                    } else {
                        // The rejected ad is destroyed and ad set to null before failure runs, so
                        // theAd must not be used after a floor rejection.
                        clearListener()
                        failure.invoke(-1, "load price < floor price")
                    }
                }
            }).also { ad = it }.load()
        }
    }

    class InterstitialAdWrapper(context: Context, adUnitId: String, price: Double) :
        BaseAdUnit(context, adUnitId, price) {
        private var ad: HeliumInterstitialAd? = null
        override fun clearListener() {
            super.clearListener()
            ad?.clearLoaded()
            ad?.destroy()
            ad = null
        }

        /**
         * Showing goes through onRelease; if clearListener already ran, ad is null and nothing is
         * shown.
         */
        override fun onRelease() {
            ad?.show()
        }

        fun loadAd(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            HeliumInterstitialAd(adUnitId, object : HeliumInterstitialAdListener {
                override fun didCache(placementName: String, error: HeliumAdError?) {
                    error?.let { failure(it.code, it.message) }
                }

                override fun didClick(placementName: String, error: HeliumAdError?) {
                    if (error == null) {
                        listener?.invoke(AdUnit.Status.Clicked)
                    }
                }

                override fun didClose(placementName: String, error: HeliumAdError?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                // Impressions are ignored here because Shown comes from didShow.
                override fun didRecordImpression(placementName: String) {
                }

                override fun didShow(placementName: String, error: HeliumAdError?) {
                    if (error == null) {
                        listener?.invoke(AdUnit.Status.Shown)
                    } else {
                        // The error is stored in info before ShowFailed is sent, so the listener
                        // can read the Helium code and message.
                        info = AdUnitError(1001, "code:${error.code}, msg:${error.message}")
                        listener?.invoke(AdUnit.Status.ShowFailed)
                    }
                }

                override fun didReceiveWinningBid(placementName: String, bidInfo: HashMap<String, String>) {
                    val sPrice = bidInfo["price"] ?: "0"
                    ecpm = sPrice.toDoubleOrNull() ?: 0.0
                    if (ecpm >= price) {
                        success.invoke(this@InterstitialAdWrapper)
                    } else {
                        clearListener()
                        failure.invoke(-1, "load price < floor price")
                    }
                }
            }).also { ad = it }.load()
        }
    }

    class RewardedAdWrapper(context: Context, adUnitId: String, price: Double) :
        BaseAdUnit(context, adUnitId, price) {
        private var ad: HeliumRewardedAd? = null
        override fun clearListener() {
            super.clearListener()
            ad?.clearLoaded()
            ad?.destroy()
            ad = null
        }

        /**
         * Same show path as the interstitial: a no-op once clearListener has set ad to null.
         */
        override fun onRelease() {
            ad?.show()
        }

        fun loadAd(param: AdLoadParam, success: (BaseAdUnit) -> Unit, failure: (Int, String) -> Unit) {
            HeliumRewardedAd(adUnitId, object : HeliumRewardedAdListener {
                override fun didCache(placementName: String, error: HeliumAdError?) {
                    error?.let { failure(it.code, it.message) }
                }

                override fun didClick(placementName: String, error: HeliumAdError?) {
                    if (error == null) {
                        listener?.invoke(AdUnit.Status.Clicked)
                    }
                }

                override fun didClose(placementName: String, error: HeliumAdError?) {
                    listener?.invoke(AdUnit.Status.Closed)
                }

                // The reward string is dropped; listeners only receive the Rewarded status.
                override fun didReceiveReward(placementName: String, reward: String) {
                    listener?.invoke(AdUnit.Status.Rewarded)
                }

                override fun didRecordImpression(placementName: String) {
                }

                override fun didShow(placementName: String, error: HeliumAdError?) {
                    if (error == null) {
                        listener?.invoke(AdUnit.Status.Shown)
                        // RewardStart always follows Shown in this order on a successful show.
                        listener?.invoke(AdUnit.Status.RewardStart)
                    } else {
                        info = AdUnitError(1001, "code:${error.code}, msg:${error.message}")
                        listener?.invoke(AdUnit.Status.ShowFailed)
                    }
                }

                override fun didReceiveWinningBid(placementName: String, bidInfo: HashMap<String, String>) {
                    val sPrice = bidInfo["price"] ?: "0"
                    ecpm = sPrice.toDoubleOrNull() ?: 0.0
                    if (ecpm >= price) {
                        success.invoke(this@RewardedAdWrapper)
                    } else {
                        clearListener()
                        failure.invoke(-1, "load price < floor price")
                    }
                }
            }).also { ad = it }.load()
        }
    }

    /**
     * The base call always runs first. If the channel is not yet initialised, the value never
     * reaches Helium until syncConsent replays it during a later load.
     */
    override fun setOption(key: String, value: Any) {
        super.setOption(key, value)
        if (initStatus != InitStatus.Success) return

        // Unknown keys are ignored, and non-Boolean values make the casts throw. USPrivacyLimit is
        // inverted: true sends CCPA consent false.
        when (key) {
            "UserConsent" -> {
                // Any UserConsent value, whether true or false, marks the user as subject to GDPR.
                HeliumSdk.setSubjectToGDPR(true)
                HeliumSdk.setUserHasGivenConsent(value as Boolean)
            }
            "AgeRestricted" -> HeliumSdk.setSubjectToCoppa(value as Boolean)
            "USPrivacyLimit" -> HeliumSdk.setCCPAConsent(!(value as Boolean))
        }
    }

    /**
     * Only non-null stored values are re-sent, and each one also passes through super.setOption
     * again.
     */
    private fun syncConsent() {
        userConsent?.let { setOption("UserConsent", it) }
        ageRestricted?.let { setOption("AgeRestricted", it) }
        usPrivacyLimit?.let { setOption("USPrivacyLimit", it) }
    }

    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        // appId holds "<appId>#<appSignature>"
        val splitAppId = appId.split("#")
        // Example: "abc#xyz" gives "abc" and "xyz", and "abc" gives "abc" and "". split always
        // returns at least one element, so the first branch is taken even for an empty appId.
        val sAppId = if (splitAppId.isNotEmpty()) splitAppId[0] else ""
        val sAppSign = if (splitAppId.size > 1) splitAppId[1] else ""

        HeliumSdk.setDebugMode(context.sdkConfig.debugMode)
        // The continuation is completed with Success when error is null, otherwise with Failure
        // after the message is logged.
        HeliumSdk.start(context.context, sAppId, sAppSign) { error: Error? ->
            if (null == error) {
                LogUtil.d(TAG, "[InitChl] ${type.value} success")
                cb.completeWithValue(InitStatus.Success)
            } else {
                LogUtil.e(TAG, "[InitChl] ${type.value} err: ${error.message}")
                cb.completeWithValue(InitStatus.Failure)
            }
        }
    }

    override fun loadRewarded(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        syncConsent()
        // The load param's floorPrice becomes the wrapper's price threshold for the winning bid.
        val wrapper = RewardedAdWrapper(context.context, param.adUnitId, param.floorPrice)
        wrapper.loadAd(param, {
            // The same wrapper object is handed to AdUHelium, which keeps the loaded Helium ad and
            // its listener.
            val unit = AdUHelium(context, param, wrapper)
            cb.invokeWith(unit)
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdRW error: $msg")
            // Both Helium cache errors and floor rejections end up here, carrying their code and
            // message into FailedAdUnit.
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    override fun loadInterstitial(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        syncConsent()
        val wrapper = InterstitialAdWrapper(context.context, param.adUnitId, param.floorPrice)
        wrapper.loadAd(param, {
            // Same pattern as rewarded loading: a wrapper that passed the floor becomes an
            // AdUHelium and is handed to cb.
            val unit = AdUHelium(context, param, wrapper)
            cb.invokeWith(unit)
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdIS error: $msg")
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

    override fun loadBanner(param: AdLoadParam, cb: (AdUnit) -> Unit) {
        syncConsent()
        val wrapper = BannerAdWrapper(context.context, param.adUnitId, param.floorPrice)
        wrapper.loadAd(param, {
            // The banner unit is built on the main thread through launchOnMain. The failure path
            // below calls cb directly on whatever thread Helium used.
            context.launchOnMain {
                val unit = AdUHeliumBA(context, param, wrapper)
                cb.invokeWith(unit)
            }
        }, { code, msg ->
            LogUtil.e(TAG, "loadAdBA error: $msg")
            // Callers get a FailedAdUnit instead of no callback, so every load ends with exactly
            // one cb call from the wrapper's outcome.
            cb.invokeWith(FailedAdUnit(context, code, msg))
        })
    }

}
