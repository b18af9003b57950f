/*
 * Shows a banner: the wrapper's ad view, sized by viewWidth and viewHeight, goes into an
 * AdUnitView container. show then moves that container into the "RootView" taken from the show
 * parameters, on the main thread. A missing root gives ShowFailed with code 1000. After the banner
 * is attached, Shown is announced again when the unit already had that status or the wrapper's
 * silentShow is set. onPrepare forces Closed, and destroy uses its own teardown instead of the
 * base one.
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
import com.cydelor.plutussdk.channel.chlImpl.AdChlMax
import com.cydelor.plutussdk.common.AdUnitError

class AdUMaxBA(
    context: AdContext,
    param: AdLoadParam,
    adUnit: AdChlMax.AdChlMaxBanner,
) : AdUMax<AdChlMax.AdChlMaxBanner>(context, param, adUnit) {

    companion object {
        private const val TAG = "[Plutus]AdUMaxBA"
    }

    private val unitView = AdUnitView(context.context)

    init {
        attachAdView()
    }

    private fun attachAdView() {
        (getAd().requireAdView.parent as? ViewGroup)?.let { it.removeView(getAd().requireAdView) }
        // Width and height are taken from the wrapper's viewWidth and viewHeight values.
        val params = LayoutParams(getAd().viewWidth, getAd().viewHeight)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The ad view was detached from any earlier parent just above, because adding a view that
        // still has a parent throws IllegalStateException.
        unitView.addView(getAd().requireAdView, params)
    }

    /**
     * This touches views, so it must run on the main thread. show makes sure of that.
     */
    private fun showInRoot(param: AdShowParam) {
        val rootView = param.get<ViewGroup>("RootView")
        if (rootView == null) {
            status = Status.ShowFailed
            error = (
                AdUnitError(
                    1000,
                    "${adType.value}-${channelType.value} show failure: parentView null"
                )
            )
            LogUtil.e(TAG, "$errorInternal")
            notifyStatusChanged()
            return
        }
        // Empties the root and pulls the container out of any previous root, so moving the banner
        // to a new root leaves exactly one copy on screen.
        rootView.removeAllViews()
        (unitView.parent as? ViewGroup)?.removeView(unitView)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.addView(unitView, params)

        // Posting puts the size log behind work already queued on the main thread. It usually runs
        // after layout, so it reports laid-out sizes rather than zeros.
        getAd().requireAdView.post {
            LogUtil.d(
                TAG,
                "adViewSize: ${getAd().requireAdView.width}x${getAd().requireAdView.height}," +
                    "unitViewSize:${unitView.width}x${unitView.height}," +
                    "rootViewSize:${rootView.width}x${rootView.height}"
            )
        }

        // notify again if the ad already counts as shown
        if (peekStatus == Status.Shown || getAd().silentShow) {
            // For example, if Shown had already arrived before this show call placed the banner in
            // a new root, listeners are told Shown again now that it is attached.
            status = Status.Shown
            notifyStatusChanged()
        }
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            showInRoot(param)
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

    /**
     * This does not call super.destroy(). Status and listener teardown happen at once, while
     * clearListener and view removal are queued together on the main thread.
     */
    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        // Destroyed is set before anything is queued, so a second destroy returns at the guard and
        // the main-thread cleanup is queued only once.
        status = Status.Destroyed
        statusListener = null
        context.launchOnMain {
            getAd().clearListener()
            unitView.removeAllViews()
            (unitView.parent as? ViewGroup)?.let {
                it.removeView(unitView)
            }
        }
    }

}
