/*
 * Renders a native ad from the channel. At construction it builds a content view and fills the
 * title, description and call-to-action text, using empty text for null fields. It registers those
 * views, a media view and an optional icon with a NativeAdView, binds the ad and wraps everything
 * in an AdUnitView. showContent places that container into the caller's "RootView" and sets the
 * advertiser view's visibility from the "ShowAdIcon" flag. createContentView lets a subclass
 * supply a different layout, applyActionViewColor restyles the call-to-action view, and onPrepare
 * and destroy handle state the same way the banner unit does.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.util.DisplayUtils

open class AdUAdmobNA(context: AdContext, param: AdLoadParam, channelAd: AdChlAdmob.NativeAdWrapper) :
        AdUAdmob<AdChlAdmob.NativeAdWrapper>(context, param, channelAd) {
    private val unitView = AdUnitView(context.context)
    private val nativeAdView = NativeAdView(context.context)

    init {
        buildNativeAdView()
    }

    private fun buildNativeAdView() {
        // createContentView is open and is called from the constructor, so an override runs before
        // the subclass's own properties are initialised and must not rely on them.
        val contentView = createContentView()

        contentView.title = channelAd.getNativeAd().headline ?: ""
        contentView.desc = channelAd.getNativeAd().body ?: ""
        contentView.callToAction = channelAd.getNativeAd().callToAction ?: ""
        nativeAdView.addView(contentView)

        // Assigning these views to NativeAdView lets the Google Mobile Ads SDK track interactions
        // with them; setNativeAd is called only after every view is assigned.
        nativeAdView.headlineView = contentView.getTitleView()
        nativeAdView.bodyView = contentView.getDescView()
        nativeAdView.callToActionView = contentView.getCallToActionView()
        nativeAdView.advertiserView = contentView.getAdTipView()

        val mediaView = MediaView(context.context)
        contentView.mediaView.addView(mediaView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        nativeAdView.mediaView = mediaView

        // The icon view is created only when the ad supplies an icon drawable, and iconView stays
        // unset otherwise; this check is what makes the !! below hold.
        if (channelAd.getNativeAd().icon?.drawable != null) {
            val adIconView = ImageView(context.context)
            contentView.adIconView.addView(adIconView)
            adIconView.setImageDrawable(channelAd.getNativeAd().icon!!.drawable!!)
            // addView above gave the ImageView default layout params, so layoutParams is non-null
            // here; it is then widened to fill the icon container.
            adIconView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            adIconView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            nativeAdView.iconView = adIconView
        }
        val adChoicesView = nativeAdView.adChoicesView
        adChoicesView?.bringToFront()

        nativeAdView.setNativeAd(channelAd.getNativeAd())
        unitView.addView(nativeAdView)
    }

    private fun logViewSizes(parentView: ViewGroup) {
        LogUtil.d("[Plutus]AdUAdmobNA", "adViewSize: ${nativeAdView.width}x${nativeAdView.height}," +
                "rootViewSize:${parentView.width}x${parentView.height}")
    }

    override fun showContent(param: AdShowParam) {
        val parentView = param.get("RootView") as ViewGroup?
        if (parentView == null) {
            status = Status.ShowFailed
            error = (AdUnitError(1000,
                "${adType.value}-${channelType.value} show failure: parentView null"))
            LogUtil.e("[Plutus]AdUAdmobNA", errorInternal.toString())
            notifyStatusChanged()
            return
        }
        // The advertiser view is visible by default and is set to GONE, which also frees its
        // space, only when ShowAdIcon is false.
        val showAdIcon = param.getOrDefault("ShowAdIcon", true)
        val adTipView = nativeAdView.advertiserView
        adTipView?.visibility = if (showAdIcon) View.VISIBLE else View.GONE
        parentView.removeAllViews()
        // MATCH_PARENT width with WRAP_CONTENT height lets the ad take the root's full width at
        // its own height, centred in the root.
        parentView.addView(unitView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        nativeAdView.post {
            logViewSizes(parentView)
        }

        // After this, the param no longer references the root, so a repeated show needs RootView
        // set again.
        param.putValue("RootView", null)
    }

    open fun createContentView(): AdContentView {
        return AdContentViewNA(context.context)
    }

    /**
     * For example, an ActionViewClr of two colour ints gives a left-to-right gradient from the
     * first colour to the second, with 12dp corners converted to pixels. A missing key leaves the
     * background unchanged.
     */
    fun applyActionViewColor(param: AdParams) {
        (param.get("ActionViewClr") as IntArray?)?.also {
            val colorDrawable = GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                colors = it
                cornerRadius = DisplayUtils.dpToPx(context.context, 12f).toFloat()
            }
            nativeAdView.getCallToActionView()?.background = colorDrawable
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // As in the banner unit, this resets to Closed only when the unit is not already Closed
        // and not destroyed, so no duplicate notification is sent.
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
        // The NativeAdView is destroyed at once, while listener removal and view detachment wait
        // for the main thread.
        nativeAdView.destroy()
        context.launchOnMain {
            channelAd.clearListener()
            nativeAdView.removeAllViews()
            unitView.removeAllViews()
            (unitView.parent as ViewGroup?)?.removeView(unitView)
        }
    }

    protected companion object {

    }
}
