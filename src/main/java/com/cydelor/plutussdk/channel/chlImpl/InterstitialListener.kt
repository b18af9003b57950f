/*
 * Maps Mintegral new-interstitial callbacks onto the InterstitialAd wrapper. Resource load success
 * hands the wrapper to onLoaded. Resource load failure reports code -1 to onFailed and clears the
 * wrapper's listener. Show, click, close and show-failure events go as AdUnit.Status values to any
 * listener attached at that moment; with no listener they are dropped.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdUnitError

class InterstitialListener(
    private val onLoaded: (AdChannel.BaseAdUnit) -> Unit,
    private val adWrapper: AdChlMintegral.InterstitialAd,
    private val onFailed: (Int, String) -> Unit
) : NewInterstitialListener {

    override fun onAdShow(ids: MBridgeIds?) {
        adWrapper.listener?.invoke(AdUnit.Status.Shown)
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    /**
     * The load counts only when resources finish, so campaign success alone does not call
     * onLoaded.
     */
    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    override fun onResourceLoadSuccess(ids: MBridgeIds) {
        onLoaded(adWrapper)
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, msg: String?) {
        onFailed(-1, msg ?: "load failure")
        adWrapper.clearListener()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        adWrapper.listener?.invoke(AdUnit.Status.Closed)
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        // The error is stored before ShowFailed fires so the listener can read it. A null message
        // gives "code: -1, msg: show failure".
        adWrapper.info = AdUnitError(1001, "code: -1, msg: ${msg ?: "show failure"}")
        adWrapper.listener?.invoke(AdUnit.Status.ShowFailed)
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        adWrapper.listener?.invoke(AdUnit.Status.Clicked)
    }
}
