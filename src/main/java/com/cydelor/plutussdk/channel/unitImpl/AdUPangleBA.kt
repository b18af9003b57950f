/*
 * Wraps a loaded Pangle banner in its own container view and moves that container into whatever
 * root view a show request supplies. The banner goes into the container once, during construction.
 * show then runs on the main thread, reports the receipt price to the wrapper and re-parents the
 * container. onPrepare, destroy and onEcpmChanged drive the status and listener inherited from
 * AdUPangle; the last two set the status at once but defer view teardown to the main thread.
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
import com.cydelor.plutussdk.channel.chlImpl.AdChlPangle
import com.cydelor.plutussdk.common.AdUnitError

class AdUPangleBA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlPangle.BannerAdWrapper,
) : AdUPangle<AdChlPangle.BannerAdWrapper>(context, param, ad) {

    /**
     * Container that holds the banner for the unit's whole life; show moves this view between
     * roots, never the banner itself.
     */
    private val unitView = AdUnitView(context.context)

    init {
        layoutBannerView()
    }

    /**
     * Runs from init, so the wrapper must already hold a banner when the unit is constructed; the
     * banner keeps its own size and is centred horizontally in the container.
     */
    private fun layoutBannerView() {
        val bannerView = ad.requireBannerAd().bannerView
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        unitView.addView(bannerView, layoutParams)
    }

    override fun show(params: AdShowParam) {
        context.launchOnMain {
            // A missing root fails the show at once with code 1000 and a ShowFailed notification,
            // before any price is reported or any view is touched.
            val rootView = params.get("RootView") as ViewGroup?
            if (rootView == null) {
                status = AdUnit.Status.ShowFailed
                error =
                    AdUnitError(
                        1000,
                        "${adType.value}-${channelType.value} show failure: parentView null"
                    )
                LogUtil.e("[Plutus]$TAG", "$errorInternal")
                notifyStatusChanged()
                return@launchOnMain
            }

            // When ReceiptPrice is absent, 0.0 is reported to the wrapper.
            val ecpm = params.getOrDefault("ReceiptPrice", 0.0).toDouble()
            ad.onPriced(ecpm, true)

            rootView.removeAllViews()
            (unitView.parent as ViewGroup?)?.removeView(unitView)

            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            rootView.addView(unitView, layoutParams)

            // Shown is emitted only if the ad was already shown or the wrapper flags a pending
            // show; otherwise the status is left unchanged.
            if (status == AdUnit.Status.Shown || ad.pendingShow) {
                status = AdUnit.Status.Shown
                notifyStatusChanged()
            }
            // Once the container is attached, the root reference is cleared from the params.
            params.putValue("RootView", null)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // Guarded so a repeated prepare, or a prepare after destroy, sends no extra Closed
        // notification.
        if (status != AdUnit.Status.Closed && !isDestroyed()) {
            status = AdUnit.Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        if (isDestroyed()) return
        status = AdUnit.Status.Destroyed
        statusListener = null

        context.launchOnMain {
            ad.clearListener()
            unitView.removeAllViews()
            val parent = (unitView.parent as ViewGroup?)
            parent?.removeView(unitView)
        }
    }

    /**
     * Unlike destroy, this also reports the new price to the wrapper with false. Status and
     * listener are cleared synchronously, before the view removal is posted to the main thread.
     */
    override fun onEcpmChanged(ecpm: Double) {
        if (isDestroyed()) return
        status = AdUnit.Status.Destroyed
        statusListener = null
        ad.onPriced(ecpm, false)
        context.launchOnMain {
            ad.clearListener()
            unitView.removeAllViews()
            val parent = (unitView.parent as ViewGroup?)
            parent?.removeView(unitView)
        }
    }

    companion object {
        private const val TAG = "AdUPangleBA"
    }
}
