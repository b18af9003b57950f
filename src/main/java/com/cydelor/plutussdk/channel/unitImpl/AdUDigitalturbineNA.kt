/*
 * Shows a native ad from the wrapped native object inside one reusable AdUnitView that is placed
 * into a container given by the caller. show hands off to showOnMain, which reads "RootView" from
 * the show params, clears that container, adds the view full-width and centered, and binds the ad
 * to it. A missing container sets ShowFailed with error code 1000 before listeners are notified.
 * onPrepare moves the unit to Closed, and destroy marks it Destroyed at once but leaves the
 * listener and view cleanup to the main thread.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlDigitalturbine
import com.cydelor.plutussdk.common.AdUnitError

open class AdUDigitalturbineNA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlDigitalturbine.NativeAdWrapper,
) : AdUDigitalturbine<AdChlDigitalturbine.NativeAdWrapper>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUDigitalturbineNA"
    }

    /**
     * The same container is reused on every show, and destroy empties and detaches it.
     */
    private val view: AdUnitView = AdUnitView(context.context)

    init {
        initLayoutParams()
    }

    // The params built here are not applied to any view.
    private fun initLayoutParams() {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            showOnMain(param)
        }
    }

    /**
     * Open so that subclasses can change how the view is placed; its body goes through
     * launchOnMain itself instead of relying on the caller's thread.
     */
    open fun showOnMain(param: AdShowParam) {
        context.launchOnMain {
            // The "RootView" entry must hold a ViewGroup; when it is absent or null, the failure
            // branch runs.
            val parentView: ViewGroup? = param.get("RootView") as ViewGroup?
            if (parentView == null) {
                status = Status.ShowFailed
                // The error is set before notifyStatusChanged so that listeners see the cause
                // along with ShowFailed.
                error = AdUnitError(
                    1000,
                    "${adType.value}-${channelType.value} show failure: parentView null"
                )
                LogUtil.e(TAG, error.toString())
                notifyStatusChanged()
                return@launchOnMain
            }
            // Earlier content is removed so that the native view is the container's only child.
            parentView.removeAllViews()
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            parentView.addView(view, layoutParams)
            // The ad is bound only after the view is attached to the container.
            getAd().bindView(view)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // A unit that is already Closed or destroyed is skipped, which avoids a second
        // notification and keeps Destroyed from being overwritten.
        if (status != Status.Closed && !isDestroyed()) {
            status = Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
        if(isDestroyed()) return
        // Status changes at once, so repeat calls return early even before the main-thread cleanup
        // runs.
        status = Status.Destroyed
        statusListener = null
        context.launchOnMain {
            getAd().clearListener()
            view.removeAllViews()
            val parent = view.parent as ViewGroup?
            parent?.removeView(view)
        }
    }
}
