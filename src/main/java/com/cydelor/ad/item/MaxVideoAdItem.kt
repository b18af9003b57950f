/*
 * Wraps an AppLovin MAX rewarded ad for one ad unit and tracks its lifecycle in an integer status
 * that both the SDK callbacks and the public methods update. Callers set up callbacks through
 * setListener with a builder lambda, then call load with an Activity and an ad unit id. load
 * creates the SDK ad, attaches a listener that updates status and forwards events, and starts
 * loading. show only displays the ad once status says it loaded and the SDK reports it ready, and
 * destroy releases the SDK ad.
 */
package com.cydelor.ad.item

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class MaxVideoAdItem {

    /**
     * Set only by setListener or destroy. Each callback checks isInitialized first, so events that
     * arrive before setListener only change status.
     */
    private lateinit var listener : VideoAdListener

    /**
     * Assigned by load. The methods that touch it check isInitialized, so they do nothing before
     * the first load.
     */
    private lateinit var videoAdItem: MaxRewardedAd

    /*
     * -1－未知状态 0－加载中 1－加载成功 2－加载失败 3-广告销毁 4－广告展示 5-广告隐藏
     * */
    private var status = UNKNOW

    /**
     * False before load; otherwise it defers to the SDK's own readiness flag.
     */
    private val isReady: Boolean get() = if (::videoAdItem.isInitialized) videoAdItem.isReady else false

    fun isLoadFailure(): Boolean {
        return status == LOADED_FAILURE
    }

    fun isLoadSuccess(): Boolean {
        // Both must hold: onAdLoaded has set status, and the SDK still reports the ad as ready.
        return status == LOADED_SUCCESS && isReady
    }

    fun isLoading(): Boolean {
        return status == LOADING
    }

    fun isShow(): Boolean {
        return status == SHOWN
    }

    fun isUnKnow(): Boolean {
        return status == UNKNOW
    }

    fun destroy() {
        Log.d(TAG, "destroy")
        if (::videoAdItem.isInitialized) {
            // Status becomes DESTROY only when an ad exists; before any load it keeps its current
            // value.
            status = DESTROY
            videoAdItem.destroy()
        }
        if (::listener.isInitialized) {
            // Replacing the listener rather than leaving it keeps isInitialized true, so later SDK
            // callbacks run empty actions instead of the old caller's.
            listener = VideoAdListener()
        }
    }

    fun load(context: Activity, id: String) {
        Log.d(TAG, "load id: $id")
        // Set before the SDK instance exists, so isLoading is true at once; onAdLoaded or
        // onAdLoadFailed later moves it to 1 or 2.
        status = LOADING
        videoAdItem = MaxRewardedAd.getInstance(id, context).apply {
            setListener(object: MaxRewardedAdListener {
                        override fun onRewardedVideoCompleted(ad: MaxAd?) {
                            Log.d(TAG, "onRewardedVideoCompleted")
                        }

                        override fun onRewardedVideoStarted(ad: MaxAd?) {
                            Log.d(TAG, "onRewardedVideoStarted")
                        }

                        override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                            Log.d(TAG, "onUserRewarded")
                            // Always passes true; this is the only place that calls
                            // rewardedAction.
                            if (::listener.isInitialized) listener.rewardedAction.invoke(true)
                        }

                        override fun onAdLoaded(ad: MaxAd?) {
                            Log.d(TAG, "onAdLoaded")
                            status = LOADED_SUCCESS
                            if (::listener.isInitialized) listener.videoAdLoadedAction.invoke()
                        }

                        override fun onAdDisplayed(ad: MaxAd?) {
                            Log.d(TAG, "onAdDisplayed")
                            status = SHOWN
                        }

                        override fun onAdHidden(ad: MaxAd?) {
                            Log.d(TAG, "onAdHidden")
                            status = HIDDEN
                            if (::listener.isInitialized) listener.videoCloseAction.invoke()
                        }

                        override fun onAdClicked(ad: MaxAd?) {
                            Log.d(TAG, "onAdClicked")
                            if (::listener.isInitialized) listener.videoClickAction.invoke()
                        }

                        override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {
                            Log.d(TAG, "onAdLoadFailed adUnitId: $adUnitId, errorCode: $errorCode")
                            status = LOADED_FAILURE
                            if (::listener.isInitialized) listener.videoAdLoadFailedAction.invoke()
                        }

                        override fun onAdDisplayFailed(ad: MaxAd?, errorCode: Int) {
                            Log.d(TAG, "onAdDisplayFailed $errorCode")
                            // A display failure resets status to -1, so isLoadSuccess turns false
                            // and another load is needed before show.
                            status = UNKNOW
                            if (::listener.isInitialized) listener.showFailedAction.invoke()
                        }
                    })
            loadAd()
        }
    }

    /**
     * A fresh VideoAdListener is configured by the lambda and then replaces the previous one, so
     * any action not set in this call falls back to its empty default.
     */
    fun setListener(listener: VideoAdListener.() -> Unit) { //初始化lambda表达式的类型为函数类型对象
        val l = VideoAdListener()
        listener(l)
        this.listener = l
    }

    fun show() {
        Log.d(TAG, "show")
        if (::videoAdItem.isInitialized && isLoadSuccess()) {
            // Set before showAd, so a second show call is ignored; onAdDisplayed later sets the
            // same value again.
            status = SHOWN
            videoAdItem.showAd()
        }
    }

    /**
     * Holds one action per event. Each defaults to an empty lambda, so callers set only the ones
     * they need.
     */
    class VideoAdListener {

        internal var videoAdLoadFailedAction: (() -> Unit) = {  }

        internal var videoAdLoadedAction: (() -> Unit) = {  }

        internal var videoCloseAction: (() -> Unit) = { }

        internal var videoClickAction: (() -> Unit) = { }

        internal var rewardedAction: ((rewarded: Boolean) -> Unit) = { }

        internal var showFailedAction: (() -> Unit) = { }

        /** 播放失败回调 */
        fun onVideoAdFailedToShow(action: () -> Unit) {
            this.showFailedAction = action
        }

        /** 播放结束并且产生回调 */
        fun onRewarded(action: (rewarded: Boolean) -> Unit) {
            this.rewardedAction = action
        }

        /** 点击广告 */
        fun onVideoAdClicked(action: () -> Unit) {
            this.videoClickAction = action
        }

        /** 播放关闭回调 */
        fun onVideoAdClosed(action: () -> Unit) {
            this.videoCloseAction = action
        }

        fun onVideoAdLoadSuccess(action: () -> Unit) {
            this.videoAdLoadedAction = action
        }

        fun onVideoAdLoadFailure(action: () -> Unit) {
            this.videoAdLoadFailedAction = action
        }

    }

    /**
     * DESTROY and HIDDEN have no query method; they only make the other checks return false.
     */
    companion object {
        private const val TAG = "MaxVideoAdItem"
        private const val UNKNOW = -1
        private const val LOADING = 0
        private const val LOADED_SUCCESS = 1
        private const val LOADED_FAILURE = 2
        private const val DESTROY = 3
        private const val SHOWN = 4
        private const val HIDDEN = 5
    }


}
