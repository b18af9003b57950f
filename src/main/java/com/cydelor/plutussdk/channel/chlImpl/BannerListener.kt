/*
 * Adapts Mintegral banner callbacks to the BannerAd wrapper. A successful load hands the wrapper
 * to onLoaded. A failure reports code -1 and the message to onFailed, then clears the wrapper's
 * listener. An impression that arrives before a status listener is attached is held in bannerShown
 * instead of being lost. Clicks go only to a listener that is already attached.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBridgeIds
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdUnit

class BannerListener(
    private val onLoaded: (AdChannel.BaseAdUnit) -> Unit,
    private val adWrapper: AdChlMintegral.BannerAd,
    private val onFailed: (Int, String) -> Unit
) : BannerAdListener {

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd onAdLoaded")
        onLoaded(adWrapper)
    }

    override fun onLoadFailed(ids: MBridgeIds?, msg: String?) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd onLoadFailed: $msg")
        // A null message falls back to "load failure", so onFailed never receives null.
        onFailed(-1, msg ?: "load failure")
        adWrapper.clearListener()
    }

    override fun onLogImpression(ids: MBridgeIds) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd onAdImpression")
        // Without a listener yet, remember the impression so it can be reported later
        if (adWrapper.listener == null) {
            adWrapper.bannerShown = true
        } else {
            // Clearing the flag here leaves no impression pending once this one has been sent
            // directly.
            adWrapper.bannerShown = false
            adWrapper.listener?.invoke(AdUnit.Status.Shown)
        }
    }

    override fun onClick(ids: MBridgeIds?) {
        adWrapper.listener?.invoke(AdUnit.Status.Clicked)
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
    }

    override fun showFullScreen(ids: MBridgeIds?) {
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
    }

    override fun onCloseBanner(ids: MBridgeIds?) {
    }
}
