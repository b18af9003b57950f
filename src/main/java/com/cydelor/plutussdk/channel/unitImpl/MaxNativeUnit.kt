/*
 * A Max native ad unit that recolours the action view from the show parameters before running the
 * AdUMaxNA show logic, and supplies an AdContentViewSPNA built on the Android context as its
 * content view.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewSPNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlMax

class MaxNativeUnit(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlMax.AdChlMaxNative
) : AdUMaxNA(context, param, ad) {
    companion object {
    }

    override fun showAd(param: AdShowParam) {
        // Called ahead of super.showAd, so the colour comes from this same param.
        applyActionViewColor(param)
        super.showAd(param)
    }

    override fun createContentView(): AdContentView {
        return AdContentViewSPNA(context.context)
    }

}
