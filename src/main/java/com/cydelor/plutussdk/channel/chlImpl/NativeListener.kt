/*
 * Adapts Mintegral native advanced callbacks to the NativeAd wrapper. Load success passes the
 * wrapper to onLoaded. Load failure reports code -1 to onFailed and clears the wrapper's listener.
 * Impressions logged before a listener exists are kept in adShown rather than lost; once a
 * listener is attached they are sent as Shown. Clicks reach only an attached listener.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdUnit

class NativeListener(
    private val onLoaded: (AdChannel.BaseAdUnit) -> Unit,
    private val adWrapper: AdChlMintegral.NativeAd,
    private val onFailed: (Int, String) -> Unit
) : NativeAdvancedAdListener {

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd Native onLoadSuccessed")
        onLoaded(adWrapper)
    }

    override fun onLoadFailed(ids: MBridgeIds?, msg: String?) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd Native onLoadFailed: $msg")
        // A null message becomes "load failure" before onFailed sees it.
        onFailed(-1, msg ?: "load failure")
        adWrapper.clearListener()
    }

    override fun onLogImpression(ids: MBridgeIds) {
        LogUtil.debug("[Plutus]AdChlMintegral", "showAd Native onLogImpression")
        // Without a listener yet, remember the impression so it can be reported later
        if (adWrapper.listener == null) {
            adWrapper.adShown = true
        } else {
            // Clearing the flag leaves no stored impression once this one has been sent directly.
            adWrapper.adShown = false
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

    override fun onClose(ids: MBridgeIds?) {
    }
}
