/*
 * Presents a Pangle native ad through a content view that holds its media, icon and
 * call-to-action. Construction builds and fills the content view, then registers it with the
 * native ad, whose interaction callbacks set Clicked, Shown and Closed and notify the listener.
 * show moves to the main thread, where showInRootView places the content view in the caller's
 * root, applies the ad-tip visibility and reports the receipt price. Subclasses can swap the
 * layout through createContentView or change placement by overriding showInRootView. destroy and
 * onEcpmChanged stop the unit immediately and remove the content view on the main thread.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlPangle
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.util.DisplayUtils

open class AdUPangleNA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlPangle.NativeAdWrapper,
) : AdUPangle<AdChlPangle.NativeAdWrapper>(context, param, ad) {

    /**
     * Assigned first thing in bindNativeAd during init, so every later method can rely on it being
     * set.
     */
    private lateinit var contentView: AdContentView

    init {
        bindNativeAd()
    }

    /**
     * Runs from init, so a subclass override of createContentView executes during the base
     * constructor, before the subclass's own properties are initialised.
     */
    private fun bindNativeAd() {
        contentView = createContentView()
        // The media view is centred in the media slot at its natural size.
        val adView = ad.requireNativeAd().nativeAdData.mediaView
        val width = RelativeLayout.LayoutParams.WRAP_CONTENT
        val height = RelativeLayout.LayoutParams.WRAP_CONTENT
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        adView.layoutParams = layoutParams
        contentView.mediaView.addView(adView, layoutParams)

        val icon = ad.requireNativeAd().nativeAdData.icon

        // If the icon or its URL is null, no image view is created and the icon slot stays empty.
        if (icon?.imageUrl != null) {
            val imgView = ImageView(context.context)
            contentView.adIconView.addView(imgView)
            // The layout params only exist after addView has run, so the size is set after adding;
            // the image then fills the icon slot.
            imgView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            imgView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            context.utils.loadImage(imgView, icon.imageUrl)
        }

        // The whole content view is the click target. The content view and the call-to-action are
        // passed as creative views, and the fourth argument is null.
        val clickViewList: MutableList<View> = ArrayList()
        clickViewList.add(contentView)
        val creativeViewList: MutableList<View> = ArrayList()
        creativeViewList.add(contentView)
        creativeViewList.add(contentView.callToActionView)

        val nativeAd = ad.requireNativeAd()
        nativeAd.registerViewForInteraction(
            contentView, clickViewList, creativeViewList, null,
            object : PAGNativeAdInteractionListener {
                override fun onAdClicked() {
                    status = AdUnit.Status.Clicked
                    notifyStatusChanged()
                }

                // Impression callback; showInRootView sends Shown again only when this has already
                // fired.
                override fun onAdShowed() {
                    status = AdUnit.Status.Shown
                    notifyStatusChanged()
                }

                override fun onAdDismissed() {
                    status = AdUnit.Status.Closed
                    notifyStatusChanged()
                }
            }
        )
    }

    override fun show(params: AdShowParam) {
        context.launchOnMain {
            showInRootView(params)
        }
    }

    open fun createContentView(): AdContentView {
        return AdContentViewNA(context.context)
    }

    fun applyActionViewColor(params: AdParams) {
        // Does nothing when ActionViewClr is absent. Otherwise the colours become a left-to-right
        // gradient with 12 dp corners behind the call-to-action.
        val colors = params.get("ActionViewClr") as IntArray?
        if (colors != null) {
            val drawable = GradientDrawable()
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            drawable.colors = colors
            drawable.cornerRadius = DisplayUtils.dpToPx(context.context, 12f).toFloat()
            contentView.callToActionView.background = drawable
        }
    }

    open fun showInRootView(params: AdShowParam) {
        // A missing root fails exactly as in the banner unit: ShowFailed with code 1000 is logged
        // and notified, and no view is changed.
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
            return
        }

        // The ad tip is shown unless ShowAdIcon is explicitly false.
        val showAdTip = params.getOrDefault("ShowAdIcon", true)
        contentView.adTipView.visibility = if (showAdTip) View.VISIBLE else View.GONE

        // When ReceiptPrice is absent, 0.0 is reported to the wrapper.
        val ecpm = params.getOrDefault("ReceiptPrice", 0.0).toDouble()
        ad.onPriced(ecpm, true)

        // Clears whatever the host had in the root, so the content view becomes its only child.
        rootView.removeAllViews()

        val width = RelativeLayout.LayoutParams.MATCH_PARENT
        val height = RelativeLayout.LayoutParams.WRAP_CONTENT
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.addView(contentView, layoutParams)
        // On a first show, onAdShowed sends the notification. If the ad was already shown, Shown
        // is sent again here.
        if (status == AdUnit.Status.Shown) {
            notifyStatusChanged()
        }
        params.putValue("RootView", null)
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
        // The base teardown runs first; removing the content view is then posted to the main
        // thread.
        super.destroy()

        context.launchOnMain {
            contentView.removeAllViews()
            val parent = (contentView.parent as ViewGroup?)
            parent?.removeView(contentView)
        }
    }

    /**
     * Ends the unit like destroy but without calling super.destroy. Status and listener are
     * cleared directly, and the new price is reported with false before the view removal is
     * posted.
     */
    override fun onEcpmChanged(ecpm: Double) {
        if (isDestroyed()) return
        status = AdUnit.Status.Destroyed
        statusListener = null
        ad.onPriced(ecpm, false)
        context.launchOnMain {
            contentView.removeAllViews()
            val parent = (contentView.parent as ViewGroup?)
            parent?.removeView(contentView)
        }
    }

    companion object {
        private const val TAG = "AdUPangleNA"
    }
}
