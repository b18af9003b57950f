/*
 * Shows a banner ad by holding its view in an AdUnitView container, which show moves into the host
 * ViewGroup given under "RootView". Unlike the base class, show does not call onRelease; it works
 * on the main thread and reports ShowFailed when no host is given. destroy first runs the base
 * teardown, which sets Destroyed and clears the ad listener, then empties and detaches the
 * container on the main thread.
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
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.common.AdUnitError

class AdUTradplusBA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlTradplus.BannerAd,
) : AdUTradplus<AdChlTradplus.BannerAd>(context, param, ad) {
    private val container = AdUnitView(context.context)

    init {
        attachAdView()
    }

    private fun attachAdView() {
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { addRule(RelativeLayout.CENTER_HORIZONTAL) }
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
            parentView.removeAllViews()
            (container.parent as ViewGroup?)?.removeView(container)
            val lpParent = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            parentView.addView(container, lpParent)

            // The host is removed from the param after use, so the param keeps no reference to it,
            // and a later show with the same param takes the ShowFailed path unless "RootView" is
            // set again.
            param.putValue("RootView", null)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        if (peekStatus != Status.Closed && !isDestroyed()) {
            status = Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        // This check is repeated here, so a second destroy also skips the main-thread view
        // teardown.
        if (isDestroyed()) return
        super.destroy()
        context.launchOnMain {
            container.removeAllViews()
            (container.parent as ViewGroup?)?.removeView(container)
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdUTradplusBA"
    }
}
