/*
 * Shows an AdMob native ad in an AdContentViewSPNA built from the context's Android context, after
 * applying the action-view colour from the show parameters.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewSPNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob

class AdUAdmobNative(
    context: AdContext, param: AdLoadParam, ad: AdChlAdmob.NativeAdWrapper
) : AdUAdmobNA(context, param, ad) {
    override fun showContent(param: AdShowParam) {
        // This runs before super.showContent, so the colour is applied before the parent's show
        // logic starts.
        applyActionViewColor(param)
        super.showContent(param)
    }

    override fun createContentView(): AdContentView {
        return AdContentViewSPNA(context.context)
    }
}
