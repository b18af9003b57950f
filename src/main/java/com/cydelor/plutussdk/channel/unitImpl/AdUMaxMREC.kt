/*
 * Wraps a MAX MREC ad as a unit shown inside a container that the caller supplies. On construction
 * the ad's view is detached from any earlier parent and centered in a private AdUnitView at the
 * ad's configured size. show moves to the main thread and reads "RootView" from the show
 * parameters: if it is missing the unit reports ShowFailed, otherwise the container is cleared and
 * the unit view is inserted. destroy sets Destroyed at once and drops the listener, then detaches
 * the views on the main thread.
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
import com.cydelor.plutussdk.channel.chlImpl.AdChlMax
import com.cydelor.plutussdk.common.AdUnitError

class AdUMaxMREC(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlMax.AdChlMaxMrec
) : AdUMax<AdChlMax.AdChlMaxMrec>(context, param, ad) {

    private val unitView: AdUnitView = AdUnitView(context.context)

    init {
        attachAdView()
    }

    private fun attachAdView() {
        (getAd().mrecView.parent as ViewGroup?)?.removeView(getAd().mrecView)
        val param = RelativeLayout.LayoutParams(getAd().viewWidth, getAd().viewHeight).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        unitView.addView(getAd().mrecView, param)
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            showOnMain(param)
        }
    }

    private fun showOnMain(param: AdShowParam) {

        val rootView = param.get("RootView") as ViewGroup?

        if (rootView == null) {
            status = AdUnit.Status.ShowFailed
            error = AdUnitError(
                1000,
                "${adType.value}-${channelType.value} show failure: parentView null"
            )
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
            return
        }

        (unitView.parent as ViewGroup?)?.let {
            it.removeView(unitView)
            LogUtil.e(TAG, "[ShowAd] IllegalState warning!,showOnMain was called more than once! $this")
        }

        getAd().setAutoRefresh(true)
        rootView.removeAllViews()
        val contentParam =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        rootView.addView(unitView, contentParam)
        // Shown is reported only when the status already was Shown or the ad has silentShow set;
        // otherwise the status is left as it was.
        if (status == Status.Shown || getAd().silentShow) {
            status = AdUnit.Status.Shown
            notifyStatusChanged()
        }
        getAd().mrecView.post{
            LogUtil.debug(
                TAG, "adViewSize: ${getAd().mrecView.width}x${getAd().mrecView.height}" +
                        ",unitViewSize:${unitView.width}x${unitView.height}" +
                        ",rootViewSize:${rootView.width}x${rootView.height}"
            )
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        if (status != Status.Closed && !isDestroyed()) {
            status = AdUnit.Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        // The status changes before the main-thread cleanup runs, so a second call returns here
        // even if that cleanup has not happened yet.
        if (isDestroyed()) return
        status = AdUnit.Status.Destroyed
        statusListener = null
        context.launchOnMain {
            getAd().clearListener()
            unitView.removeAllViews()
            (unitView.parent as ViewGroup?)?.removeView(unitView)
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdUMaxMREC"
    }
}
