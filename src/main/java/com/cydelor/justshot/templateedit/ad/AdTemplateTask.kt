/*
 * Decides whether to proceed at once, show an interstitial or reward video through AdManager, or
 * open SubscribeActivity. Each of the four public entry points first lets VIP users straight
 * through. Each then uses the listener's isAdReady to choose between the interstitial path and the
 * reward-video path, and two of them spend an AppConfig free chance before any ad. Every route
 * that lets the user proceed ends in notifyNext, which forwards to listener.onNext. The ad
 * callbacks keep adShowing in step with what is on screen. A listener must be set before these
 * calls, or onNext reaches no one.
 */
package com.cydelor.justshot.templateedit.ad

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cydelor.AppConfig
import com.cydelor.base.ads.utils.AdCallback
import com.cydelor.base.ads.utils.AdManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.justshot.subscribe.SubscribeActivity

class AdTemplateTask(
    private val context: FragmentActivity,
    private val interstitialScenesId: String,
    private val rewardVideoScenesId: String
) : LifecycleObserver {
    /**
     * True from an ad's onAdShown until its onAdClosed or onAdFailed; only the ad callbacks below
     * change it.
     */
    var adShowing = false
        private set
    var listener: AdTemplateTaskListener? = null
    /**
     * Set to true only by showAdOrSubscribe, just before it opens the subscribe screen; nothing in
     * this class reads or clears it.
     */
    var pendingSubscribe = false

    /**
     * isAdReady picks the path: a null listener or true goes to the interstitial side, false to
     * the reward-video side. onAdShown receives 1 for an interstitial and 2 for a reward video.
     */
    interface AdTemplateTaskListener {
        fun isAdReady(): Boolean

        fun onAdShown(adType: Int)

        fun onNext()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        LogUtil.debug("AdTemplateTask", "onPause!")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        LogUtil.debug("AdTemplateTask", "onResume!")
    }

    /**
     * Single exit toward the next step; with no listener set, the call goes nowhere.
     */
    private fun notifyNext() {
        LogUtil.debug("AdTemplateTask", "onNext!")
        listener?.onNext()
    }

    private fun showInterstitialAd() {
        LogUtil.debug("AdTemplateTask", "show Interstitial ad!")
        AdManager.showScene(
            interstitialScenesId,
            object : AdCallback {
                // Closing and failing both continue, so the flow never waits on a reward after an
                // interstitial.
                override fun onAdClosed() {
                    adShowing = false
                    notifyNext()
                }

                override fun onAdShown() {
                    adShowing = true
                    listener?.onAdShown(1)
                }

                override fun onAdFailed() {
                    adShowing = false
                    notifyNext()
                }

                override fun onRewarded() {}
            }
        )
    }

    private fun showRewardVideoAd() {
        LogUtil.debug("AdTemplateTask", "show reward video ad!")
        // Only continues to the next step once the reward has been earned
        var rewardGranted = false
        // rewardGranted is local to this call and captured by the callback, so each showing starts
        // from false.
        AdManager.displayScene(
            rewardVideoScenesId,
            object : AdCallback {
                // If the ad closes before onRewarded, adShowing clears but onNext is not called,
                // so the user stays on the current step. The flag is reset afterwards, so a later
                // close or failure on the same callback cannot continue a second time.
                override fun onAdClosed() {
                    adShowing = false
                    if (rewardGranted) {
                        notifyNext()
                    }
                    rewardGranted = false
                }

                override fun onAdShown() {
                    adShowing = true
                    listener?.onAdShown(2)
                }

                override fun onAdFailed() {
                    adShowing = false
                    if (rewardGranted) {
                        notifyNext()
                    }
                    rewardGranted = false
                }

                override fun onRewarded() {
                    rewardGranted = true
                }
            }
        )
    }

    /**
     * Example: a non-VIP user with isAdReady() false and no reward-video scene available gets
     * SubscribeActivity.launch(context, source) and no onNext here. With isAdReady() true but the
     * interstitial unavailable, it falls through to notifyNext.
     */
    fun showAdOrNext(source: Int) {
        if (AppConfig.getInstance().isVip()) {
            notifyNext()
            return
        }
        val currentListener = listener
        if (currentListener == null || currentListener.isAdReady()) {
            if (AdManager.canShowScene(interstitialScenesId)) {
                showInterstitialAd()
            } else {
                notifyNext()
            }
        } else {
            if (AdManager.canShowScene(rewardVideoScenesId)) {
                showRewardVideoAd()
            } else {
                SubscribeActivity.launch(context, source)
            }
        }
    }

    fun tryShowAd() {
        if (AppConfig.getInstance().isVip()) {
            notifyNext()
            return
        }
        val currentListener = listener
        if (currentListener == null || currentListener.isAdReady()) {
        } else {
            // On this path the reward video is tried first and the interstitial is the fallback;
            // if neither can show, the step proceeds anyway.
            if (AdManager.canShowScene(rewardVideoScenesId)) {
                showRewardVideoAd()
            } else {
                if (!AdManager.canShowScene(interstitialScenesId)) {
                    notifyNext()
                    return
                }
                showInterstitialAd()
            }
        }
    }

    fun showAdIfNeeded() {
        if (AppConfig.getInstance().isVip()) {
            notifyNext()
            return
        }
        val currentListener = listener
        if (currentListener == null || currentListener.isAdReady()) {
            if (AdManager.canShowScene(interstitialScenesId)) {
                showInterstitialAd()
            } else {
                notifyNext()
            }
        } else {
            // A free chance is spent before any ad: when hasFreeChance is true, consumeFreeChance
            // runs and the step proceeds with no ad shown.
            if (AppConfig.getInstance().hasFreeChance()) {
                AppConfig.getInstance().consumeFreeChance()
                notifyNext()
                return
            }
            if (AdManager.canShowScene(rewardVideoScenesId)) {
                showRewardVideoAd()
            } else {
                if (!AdManager.canShowScene(interstitialScenesId)) {
                    notifyNext()
                    return
                }
                showInterstitialAd()
            }
        }
    }

    fun showAdOrSubscribe(source: Int) {
        if (AppConfig.getInstance().isVip()) {
            notifyNext()
            return
        }
        val currentListener = listener
        if (currentListener == null || currentListener.isAdReady()) {
        } else {
            if (AppConfig.getInstance().hasFreeChance()) {
                AppConfig.getInstance().consumeFreeChance()
                notifyNext()
                return
            }
            if (AdManager.canShowScene(rewardVideoScenesId)) {
                showRewardVideoAd()
            } else {
                if (AdManager.canShowScene(interstitialScenesId)) {
                    showInterstitialAd()
                    return
                }
                // As in showAdOrNext's last branch, this ends without onNext, but here the flag
                // records that the subscribe screen was opened instead.
                pendingSubscribe = true
                SubscribeActivity.launch(context, source)
            }
        }
    }
}
