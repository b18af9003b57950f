/*
 * Shows a banner ad by keeping its view inside an AdUnitView container, which show moves into the
 * host ViewGroup passed under the "RootView" key. The banner is attached to the container once, at
 * construction, so show only moves the container, on the main thread, and clears the host first.
 * onPrepare marks the unit Closed. destroy sets Destroyed at once, while clearing the ad listener
 * and tearing down the views run later on the main thread.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdUnitError

class AdUToponBA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlTopon.AdBanner,
) : AdUTopon<AdChlTopon.AdBanner>(context, param, ad) {
    private val container = AdUnitView(context.context)

    init {
        attachAdView()
    }

    private fun attachAdView() {
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { addRule(RelativeLayout.CENTER_HORIZONTAL) }
        (ad.bannerView.parent as ViewGroup?)?.removeView(ad.bannerView)
        container.addView(ad.bannerView, lp)
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            val parentView = param.get("RootView") as ViewGroup?
            if (parentView == null) {
                status = AdUnit.Status.ShowFailed
                error = (AdUnitError(1000, "${adType.value}-${channelType.value} show failure: parentView null"))
                LogUtil.e(TAG, "${error}")
                notifyStatusChanged()
                return@launchOnMain
            }
            // The host is emptied so that only this banner shows in it, and the container is taken
            // out of any earlier host before it is added again.
            parentView.removeAllViews()
            (container.parent as ViewGroup?)?.removeView(container)
            val lpParent = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            parentView.addView(container, lpParent)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // The unit moves to Closed only once: a second call, or a call after destroy, sends no
        // notification.
        if (peekStatus != Status.Closed && !isDestroyed()) {
            status = Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        if (isDestroyed()) return
        status = Status.Destroyed
        statusListener = null
        // The status changes right away, so isDestroyed() is true immediately. View teardown is
        // posted to the main thread.
        context.launchOnMain {
            ad.clearListener()
            container.removeAllViews()
            (container.parent as ViewGroup?)?.removeView(container)
            LogUtil.log(TAG, "destroy")
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdUToponBA"
    }
}
