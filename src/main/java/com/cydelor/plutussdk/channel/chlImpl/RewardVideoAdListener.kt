/*
 * Maps Mintegral reward video callbacks onto the RewardVideoAd wrapper. Video load success passes
 * the wrapper to onLoaded. Video load failure reports code -1 to onFailed and clears the wrapper's
 * listener. Show, click, show-failure and close events go to the attached listener as
 * AdUnit.Status values.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdUnitError

class RewardVideoAdListener(
    private val onLoaded: (AdChannel.BaseAdUnit) -> Unit,
    private val adWrapper: AdChlMintegral.RewardVideoAd,
    private val onFailed: (Int, String) -> Unit
) : RewardVideoListener {

    override fun onAdShow(ids: MBridgeIds?) {
        adWrapper.listener?.invoke(AdUnit.Status.Shown)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        adWrapper.listener?.invoke(AdUnit.Status.Clicked)
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds) {
        onLoaded(adWrapper)
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
        onFailed(-1, msg ?: "load failure")
        adWrapper.clearListener()
    }

    /**
     * Only onVideoLoadSuccess signals a load; this callback is ignored.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        // The error is set before ShowFailed so the listener can read it under code 1001.
        adWrapper.info = AdUnitError(
            1001,
            "code: -1, msg: ${msg ?: "show failure"}"
        )
        adWrapper.listener?.invoke(AdUnit.Status.ShowFailed)
    }

    override fun onAdClose(ids: MBridgeIds, info: RewardInfo?) {
        // Rewarded is sent only for a complete view and always before Closed. A null or incomplete
        // info yields Closed alone.
        if (info?.isCompleteView == true) {
            adWrapper.listener?.invoke(AdUnit.Status.Rewarded)
        }
        adWrapper.listener?.invoke(AdUnit.Status.Closed)
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
