/*
 * Holds one lazily created rewarded video ad item for the whole app and forwards calls to it with
 * a fixed unit ID. Callers load with an activity, then show after loading succeeds, and each show
 * request is also logged to analytics.
 */
package com.cydelor.ad

import android.app.Activity
import android.content.Context

import com.cydelor.ad.item.MaxVideoAdItem
import com.cydelor.analytics.Analytics

object MaxVideoAdManager {

    //max reward ad
    private const val ID = "YOUR_MAX_REWARDED_AD_UNIT_ID"

    private val mVideoAdItemLazy = this.createInstance()
    private val mVideoAdItem: MaxVideoAdItem
        get() = mVideoAdItemLazy.value

    private fun createInstance() = lazy { MaxVideoAdItem() }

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
     * Returns false and skips loading while an ad is already loaded or loading.
     */
    fun load(activity: Activity): Boolean {
        if (mVideoAdItem.isLoadSuccess() || mVideoAdItem.isLoading()) {
            return false
        }
        mVideoAdItem.load(activity, ID)
        return true
    }

    fun setListener(listener: (MaxVideoAdItem.VideoAdListener) -> Unit) {
        mVideoAdItem.setListener(listener)
    }

    fun show(context: Context) {
        if (mVideoAdItem.isLoadSuccess()) {
            mVideoAdItem.show()
        }
        // Logged on every call, even when no ad was loaded and nothing was shown.
        Analytics.logEvent(context.applicationContext, "ad_show")
    }

}
