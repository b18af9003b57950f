/*
 * show runs on the main thread through the context. It reads RootView from the show param and
 * moves the lazily built content view into it. It then lets the TopOn native ad prepare that view.
 * Subclasses change the layout by overriding createContentView.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdUnitError

/**
 * A TopOn native unit: the loaded native ad is bound to the content view, which is shown in the
 * show param's RootView.
 */
open class AdUToponNA(
    context: AdContext, param: AdLoadParam, ad: AdChlTopon.AdNative
) : AdUTopon<AdChlTopon.AdNative>(context, param, ad) {

    /**
     * Built on first use and then reused, so a second show moves the same view instead of making a
     * new one.
     */
    private val contentView: AdContentView by lazy { createContentView() }

    open fun createContentView(): AdContentView {
        return AdContentViewNA(context.context)
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            val rootView = param.get<ViewGroup>("RootView")
            val nativeAd = ad.nativeAd
            // A missing RootView or a missing native ad fails the show with error 1000 and a
            // status report.
            if (rootView == null || nativeAd == null) {
                status = Status.ShowFailed
                error = AdUnitError(1000, "${adType.value}-${channelType.value} show failure: parentView null")
                notifyStatusChanged()
                return@launchOnMain
            }
            rootView.removeAllViews()
            (contentView.parent as ViewGroup?)?.removeView(contentView)
            rootView.addView(contentView)
            nativeAd.prepare(contentView)
            // The RootView entry is cleared after use, so the param no longer holds the layout.
            param.putValue("RootView", null)
        }
    }
}
