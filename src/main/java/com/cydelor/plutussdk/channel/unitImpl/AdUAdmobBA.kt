/*
 * Presents a banner from the channel inside an AdUnitView that is created once, at construction,
 * with the banner view centred horizontally in it. showContent moves that container into the
 * caller's "RootView" container. It reports Shown only when the unit was already Shown or the
 * banner has a pending show. onPrepare resets the status to Closed, and visibility changes resume
 * or pause the banner. destroy changes the status at once and leaves view teardown to the main
 * thread.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.common.AdUnitError

internal open class AdUAdmobBA(
    context: AdContext,
    param: AdLoadParam,
    channelAd: AdChlAdmob.BannerAd
) : AdUAdmob<AdChlAdmob.BannerAd>(context, param, channelAd) {
    private val unitView = AdUnitView(context.context)

    init {
        addAdViewToUnit()
    }

    private fun addAdViewToUnit() {
        // WRAP_CONTENT keeps the banner at its own size, while CENTER_HORIZONTAL centres it across
        // the container's full width.
        unitView.addView(channelAd.getAdView(), RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
        })
    }

    private fun logViewSizes(parentView: ViewGroup) {
        LogUtil.d("AdUAdmobBA", "adViewSize: ${channelAd.getAdView().width}x${channelAd.getAdView().height}," +
                "rootViewSize:${parentView.width}x${parentView.height}")
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (isDestroyed()) {
            return
        }
        // The banner is resumed only while the unit is visible, and nothing is forwarded once the
        // unit is destroyed.
        channelAd.setResumed(visible)
    }

    override fun showContent(param: AdShowParam) {
        val parentView = param.get("RootView") as ViewGroup?
        if (parentView == null) {
            status = Status.ShowFailed
            error = (AdUnitError(1000,
                    "${adType.value}-${channelType.value} show failure: parentView null"))
            LogUtil.e("AdUAdmobBA", errorInternal.toString())
            notifyStatusChanged()
            return
        }
        parentView.removeAllViews()
        (unitView.parent as ViewGroup?)?.removeView(unitView)
        parentView.addView(unitView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        // The size log is deferred with post so that widths and heights are read after the view is
        // attached and queued layout work can run.
        channelAd.getAdView().post {
            logViewSizes(parentView)
        }

        // Report shown when already shown or a show is pending on the banner
        if (peekStatus == Status.Shown || channelAd.getPendingShow()) {
            status = Status.Shown
            notifyStatusChanged()
        }
        // Clearing RootView drops the param's reference to the container, so each show call must
        // supply the root again; without a root, showContent reports ShowFailed with code 1000.
        param.putValue("RootView", null)
    }

    override fun onPrepare() {
        super.onPrepare()
        // Returning to Closed means a later show starts from a non-Shown state, and the check
        // avoids a duplicate notification when the unit is already Closed or destroyed.
        if (peekStatus != Status.Closed && !isDestroyed()) {
            status = Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        // The status changes at once, so isDestroyed() guards later calls. Listener and view removal
        // run on the main thread.
        context.launchOnMain {
            channelAd.clearListener()
            unitView.removeAllViews()
            unitView.parent?.let {
                (it as ViewGroup).removeView(unitView)
            }
        }
    }

    protected companion object {

    }
}
