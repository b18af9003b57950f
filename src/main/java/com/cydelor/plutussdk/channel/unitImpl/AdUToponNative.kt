/*
 * Shows a TopOn native ad through an AdContentViewSPNA built from the context's Android context,
 * and leaves all show behaviour to AdUToponNA.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdContentView
import com.cydelor.plutussdk.channel.AdContentViewSPNA
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon

class AdUToponNative(
    context: AdContext, param: AdLoadParam, ad: AdChlTopon.AdNative
) : AdUToponNA(context, param, ad) {
    override fun createContentView(): AdContentView {
        return AdContentViewSPNA(context.context)
    }

    /**
     * This adds nothing to the parent's show; it only delegates to it.
     */
    override fun show(param: AdShowParam) {
        super.show(param)
    }
}
