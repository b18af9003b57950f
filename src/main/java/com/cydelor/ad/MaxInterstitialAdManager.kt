/*
 * Holds one lazily created interstitial ad item for the whole app and forwards calls to it with a
 * fixed unit ID. Callers load with an activity, then show after loading succeeds.
 */
package com.cydelor.ad

import android.app.Activity

import com.cydelor.ad.item.MaxInterstitialAdItem

object MaxInterstitialAdManager {

    //max inter ad
    private const val ID = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID"

    /**
     * The item is created on first access.
     */
    private val mVideoAdItemLazy = this.createInstance()
    private val mVideoAdItem: MaxInterstitialAdItem
        get() = mVideoAdItemLazy.value

    private fun createInstance() = lazy { MaxInterstitialAdItem() }

    fun destroy() {
        mVideoAdItem.destroy()
    }

    fun isLoadFailure(): Boolean {
        return mVideoAdItem.isLoadFailure()
    }

    fun isLoadSuccess(): Boolean {
        return mVideoAdItem.isLoadSuccess()
    }

    fun isLoading(): Boolean {
        return mVideoAdItem.isLoading()
    }

    fun isShown(): Boolean {
        return mVideoAdItem.isShow()
    }

    fun isUnKnow(): Boolean {
        return mVideoAdItem.isUnKnow()
    }

    /**
     * Returns false and skips loading while an ad is already loaded or loading, avoiding duplicate
     * requests.
     */
    fun load(activity: Activity): Boolean {
        if (mVideoAdItem.isLoadSuccess() || mVideoAdItem.isLoading()) {
            return false
        }
        mVideoAdItem.load(activity, ID)
        return true
    }

    fun setListener(listener: (MaxInterstitialAdItem.InterstitialAdListener) -> Unit) {
        mVideoAdItem.setListener(listener)
    }

    /**
     * Does nothing unless the ad has loaded.
     */
    fun show() {
        if (mVideoAdItem.isLoadSuccess()) {
            mVideoAdItem.show()
        }
    }

}
