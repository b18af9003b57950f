/*
 * Wraps a MAX native ad as a unit that is drawn into a container the caller supplies. Construction
 * builds a content layout, which subclasses can replace through createContentView, and adds an
 * icon view and an options area with generated ids. It binds the layout's views to the ad's assets
 * and renders the loaded ad into a MaxNativeAdView kept inside a private AdUnitView. show runs
 * showAd on the main thread; showAd sets the advertiser label, replaces the container's children
 * with the unit view, and reports ShowFailed when "RootView" is missing.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.R
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParams
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlMax
import com.cydelor.plutussdk.common.AdUnitError
import com.cydelor.plutussdk.util.DisplayUtils

open class AdUMaxNA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlMax.AdChlMaxNative
) : AdUMax<AdChlMax.AdChlMaxNative>(context, param, ad) {

    /**
     * Declared above the init block on purpose: Kotlin runs property initializers and init blocks
     * in source order, so attachAdView needs this value to be set already.
     */
    private val unitView: AdUnitView = AdUnitView(context.context)
    private lateinit var nativeAdView: MaxNativeAdView

    init {
        attachAdView()
    }

    private fun attachAdView() {
        val rootLayout = createContentView()
        val iconImageView = ImageView(context.context).apply {
            id = View.generateViewId()
        }
        rootLayout.addView(iconImageView)
        val choicesLayout = LinearLayout(context.context).apply {
            // The size is fixed at 120 by 45 pixels, with no dp conversion, and the area is pinned
            // to the right edge.
            layoutParams = RelativeLayout.LayoutParams(120, 45).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            id = View.generateViewId()
        }
        rootLayout.addView(choicesLayout)
        // Title, body, media, button and advertiser views are found by resource ids inside the
        // content layout; the icon and options views use the ids generated above.
        val viewBinder = MaxNativeAdViewBinder.Builder(rootLayout)
            .setTitleTextViewId(R.id.ad_title)
            .setBodyTextViewId(R.id.ad_desc)
            .setIconImageViewId(iconImageView.id)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setCallToActionButtonId(R.id.ad_btn)
            .setAdvertiserTextViewId(R.id.ad_tip)
            .setOptionsContentViewGroupId(choicesLayout.id)
            .build()

        nativeAdView = MaxNativeAdView(viewBinder, context.context)
        val loader = getAd().nativeLoader
        // The channel's loader fills nativeAdView with the loaded native ad before that view is
        // placed in unitView.
        loader.render(nativeAdView, getAd().getNativeAd())
        this.unitView.addView(nativeAdView)
    }

    open fun createContentView(): AdContentView {
        return AdContentViewNA(context.context)
    }

    fun applyActionViewColor(param: AdParams) {
        (param.get("ActionViewClr") as IntArray?)?.let {
            val gradientDrawable = GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                colors = it
                cornerRadius = DisplayUtils.dpToPx(context.context, 12f).toFloat()
            }
            nativeAdView.callToActionButton.background = gradientDrawable
        }
    }

    open fun showAd(param: AdShowParam) {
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

        // The advertiser label is visible by default; passing false sets it to GONE, so it takes
        // no space.
        val showAdIcon = param.getOrDefault("ShowAdIcon", true)
        nativeAdView.advertiserTextView.visibility = if (showAdIcon) View.VISIBLE else View.GONE
        rootView.removeAllViews()
        val contentParam =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        rootView.addView(unitView, contentParam)
        nativeAdView.post {
            LogUtil.debug(
                TAG, "adViewSize: ${nativeAdView.width}x${nativeAdView.height}" +
                        ",unitViewSize:${unitView.width}x${unitView.height}" +
                        ",rootViewSize:${rootView.width}x${rootView.height}"
            )
        }
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            showAd(param)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // The unit moves to Closed only once and is skipped if it is already Closed or destroyed,
        // so listeners are not notified twice.
        if (status != Status.Closed && !isDestroyed()) {
            status = AdUnit.Status.Closed
            notifyStatusChanged()
        }
    }

    override fun destroy() {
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
        private const val TAG = "[Plutus]AdUMaxNA"
    }
}
