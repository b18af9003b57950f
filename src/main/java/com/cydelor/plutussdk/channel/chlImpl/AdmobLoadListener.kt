/*
 * Forwards Google Mobile Ads events for one native ad wrapper: impressions report Shown and ad
 * opens report Clicked to the wrapper's listener, and both are skipped while that listener is
 * null.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.cydelor.plutussdk.channel.AdUnit

internal class AdmobLoadListener(
    private val owner: AdChlAdmob.NativeAdWrapper,
    private val onFailed: (errorCode: Int, errorMsg: String) -> Unit
) : AdListener() {

    override fun onAdClosed() {
        super.onAdClosed()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        onFailed.invoke(error.code, error.message)
        // A failure first reaches onFailed, and only then is the wrapper's clearListener called.
        owner.clearListener()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        owner.listener?.invoke(AdUnit.Status.Shown)
    }

    override fun onAdOpened() {
        super.onAdOpened()
        owner.listener?.invoke(AdUnit.Status.Clicked)
    }
}
