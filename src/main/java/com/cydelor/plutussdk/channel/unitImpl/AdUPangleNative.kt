/*
 * Shows a Pangle native ad in an AdContentViewSPNA built from the context's Android context, after
 * applying the action-view colour from the show parameters.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewSPNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlPangle

class AdUPangleNative(
    context: AdContext, param: AdLoadParam, ad: AdChlPangle.NativeAdWrapper
) : AdUPangleNA(context, param, ad) {
    override fun createContentView(): AdContentView {
        return AdContentViewSPNA(context.context)
    }

    override fun showInRootView(param: AdShowParam) {
        // This runs before super.showInRootView, so the colour is set before the parent's
        // root-view logic starts.
        applyActionViewColor(param)
        super.showInRootView(param)
    }
}
