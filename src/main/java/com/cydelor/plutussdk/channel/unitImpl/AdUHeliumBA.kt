/*
 * Shows a banner: the channel's banner view is moved into this unit's own AdUnitView container
 * when the unit is built. On show, that container is placed inside the ViewGroup passed as
 * "RootView" in the show parameters. Showing runs on the main thread. A missing root ends in
 * ShowFailed with error code 1000, a log line and a status notification. destroy first clears the
 * base state and then detaches the views on the main thread.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlHelium
import com.cydelor.plutussdk.common.AdUnitError

class AdUHeliumBA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlHelium.BannerAdWrapper,
) : AdUHelium<AdChlHelium.BannerAdWrapper>(context, param, ad) {

    private val unitView = AdUnitView(context.context)

    init {
        attachAdView()
    }

    private fun attachAdView() {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        (getAd().theAd.parent as? ViewGroup)?.let { it.removeView(getAd().theAd) }
        // A view can have only one parent, so it is detached from any earlier parent first.
        // Otherwise addView would throw IllegalStateException.
        unitView.addView(getAd().theAd, params)
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            val parentView = param.get<ViewGroup>("RootView")
            // A missing root cannot be retried here. The unit reports ShowFailed and leaves the
            // banner in its container.
            if (parentView == null) {
                status = Status.ShowFailed
                error = (
                    AdUnitError(
                        1000,
                        "${adType.value}-${channelType.value} show failure: parentView null"
                    )
                )
                LogUtil.e(TAG, "$errorInternal")
                notifyStatusChanged()
                return@launchOnMain
            }
            // Clears whatever the root held before and pulls the container out of any earlier
            // root, so the root ends up holding only this banner.
            parentView.removeAllViews()
            (unitView.parent as? ViewGroup)?.removeView(unitView)
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            parentView.addView(unitView, params)

            // drop the reference to the root view
            param.putValue("RootView", null)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // The guard notifies Closed only once. Repeated onPrepare calls or a destroyed unit
        // produce no further notifications.
        if (peekStatus != Status.Closed && !isDestroyed()) {
            status = Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        // super.destroy sets Destroyed at once, so a repeated call stops at the guard above and
        // never queues a second view cleanup.
        super.destroy()
        context.launchOnMain {
            unitView.removeAllViews()
            (unitView.parent as? ViewGroup)?.let {
                it.removeView(unitView)
            }
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdUHeliumBA"
    }
}
