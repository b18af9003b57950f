/*
 * Wraps one AppLovin MAX interstitial ad in a small status machine so callers can load, query,
 * show and destroy it. load replaces any earlier ad, sets the status to LOADING and installs a
 * MaxAdListener. Its callbacks move the status and forward to the caller's lambdas held in an
 * InterstitialAdListener. Those lambdas come from setListener and are read when each callback
 * fires, so events that arrive while no listener is set are dropped. show proceeds only after a
 * successful load that the SDK also reports as ready, and destroy releases the ad and swaps in
 * empty handlers.
 */
package com.cydelor.ad.item

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd

@Suppress("MemberVisibilityCanBePrivate")
class MaxInterstitialAdItem {

    companion object {
        private const val TAG = "MaxInterstitialAdItem"

        /**
         * status holds exactly one of these codes, and UNKNOW is both the starting state and the
         * state after a display failure.
         */
        private const val UNKNOW = -1
        private const val LOADING = 0
        private const val LOADED_SUCCESS = 1
        private const val LOADED_FAILURE = 2
        private const val DESTROY = 3
        private const val SHOWN = 4
        private const val HIDDEN = 5
    }

    private var status = UNKNOW

    private var interstitialAd: MaxInterstitialAd? = null

    private var listener: InterstitialAdListener? = null

    /**
     * Each lambda is a no-op by default, and calling the same on... method twice keeps only the
     * last action.
     */
    class InterstitialAdListener {
        internal var adLoadFailedAction: () -> Unit = {}
        internal var adLoadedSuccessAction: () -> Unit = {}
        internal var adShowFailedAction: () -> Unit = {}
        internal var adShowAction: () -> Unit = {}
        internal var adClickAction: () -> Unit = {}
        internal var adCloseAction: () -> Unit = {}

        fun onAdClicked(action: () -> Unit) {
            adClickAction = action
        }

        fun onAdClosed(action: () -> Unit) {
            adCloseAction = action
        }

        fun onAdFailedToShow(action: () -> Unit) {
            adShowFailedAction = action
        }

        fun onAdLoadFailure(action: () -> Unit) {
            adLoadFailedAction = action
        }

        fun onAdLoadSuccess(action: () -> Unit) {
            adLoadedSuccessAction = action
        }

        fun onAdShow(action: () -> Unit) {
            adShowAction = action
        }
    }

    fun load(activity: Activity, id: String) {
        Log.d(TAG, "load id: $id")
        // The previous ad is destroyed before the field is overwritten, because nothing else keeps
        // a reference to it.
        interstitialAd?.destroy()
        status = LOADING
        MaxInterstitialAd(id, activity).also { interstitialAd = it }.apply {
            setListener(object : MaxAdListener {
                override fun onAdClicked(ad: MaxAd?) {
                    Log.d(TAG, "onAdClicked")
                    listener?.adClickAction?.invoke()
                }

                override fun onAdDisplayFailed(ad: MaxAd?, errorCode: Int) {
                    Log.d(TAG, "onAdDisplayFailed $errorCode")
                    // The status is reset to UNKNOW rather than LOADED_SUCCESS, so isLoadSuccess
                    // turns false and show does nothing until load runs again.
                    status = UNKNOW
                    listener?.adShowFailedAction?.invoke()
                }

                override fun onAdDisplayed(ad: MaxAd?) {
                    Log.d(TAG, "onAdDisplayed")
                    status = SHOWN
                    listener?.adShowAction?.invoke()
                }

                override fun onAdHidden(ad: MaxAd?) {
                    Log.d(TAG, "onAdHidden")
                    // No query reports HIDDEN as loaded, so a new load is needed before the next
                    // show.
                    status = HIDDEN
                    listener?.adCloseAction?.invoke()
                }

                override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {
                    Log.d(TAG, "onAdLoadFailed adUnitId: $adUnitId, errorCode: $errorCode")
                    status = LOADED_FAILURE
                    listener?.adLoadFailedAction?.invoke()
                }

                override fun onAdLoaded(ad: MaxAd?) {
                    Log.d(TAG, "onAdLoaded")
                    status = LOADED_SUCCESS
                    listener?.adLoadedSuccessAction?.invoke()
                }
            })
            loadAd()
        }
    }

    fun isLoading(): Boolean {
        return status == LOADING
    }

    /**
     * Both the callback-driven status and the SDK's isReady must agree, so LOADED_SUCCESS with a
     * null ad still yields false.
     */
    fun isLoadSuccess(): Boolean {
        return (status == LOADED_SUCCESS && isReady())
    }

    fun isLoadFailure(): Boolean {
        return (status == LOADED_FAILURE)
    }

    fun isUnKnow(): Boolean {
        return (status == UNKNOW)
    }

    fun isShow(): Boolean {
        return (status == SHOWN)
    }

    private fun isReady() = interstitialAd?.isReady ?: false

    fun setListener(listener: InterstitialAdListener.() -> Unit) {
        // Each call builds a fresh listener, so any handler not set in this block reverts to a
        // no-op.
        this.listener = InterstitialAdListener().apply(listener)
    }

    fun show() {
        Log.d(TAG, "show")
        if (interstitialAd != null && isLoadSuccess()) {
            // Setting SHOWN before showAd makes a second show call before onAdDisplayed a no-op,
            // and onAdDisplayFailed later resets the status.
            status = SHOWN
            interstitialAd?.showAd()
        }
    }

    fun destroy() {
        Log.d(TAG, "destroy")
        interstitialAd?.let {
            // The status changes only when an ad exists; with no ad it keeps its current value.
            status = DESTROY
            it.destroy()
        }
        if (listener != null) {
            // The listener is replaced rather than cleared, so late callbacks run empty lambdas,
            // while a null listener stays null.
            listener = InterstitialAdListener()
        }
    }
}
