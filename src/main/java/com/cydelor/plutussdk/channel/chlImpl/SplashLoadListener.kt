/*
 * Forwards Mintegral splash load results. Success hands the SplashAd wrapper to onLoaded. Failure
 * reports code -1 and the message, or "load failure" if null, to onFailed, then clears the
 * wrapper's listener. The request type and zoom-out support are ignored.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.cydelor.plutussdk.channel.AdChannel

class SplashLoadListener(
    private val onLoaded: (AdChannel.BaseAdUnit) -> Unit,
    private val adWrapper: AdChlMintegral.SplashAd,
    private val onFailed: (Int, String) -> Unit
) : MBSplashLoadListener {

    override fun onLoadSuccessed(ids: MBridgeIds, reqType: Int) {
        onLoaded(adWrapper)
    }

    override fun onLoadFailed(ids: MBridgeIds?, msg: String?, reqType: Int) {
        onFailed(-1, msg ?: "load failure")
        adWrapper.clearListener()
    }

    override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {

    }
}
