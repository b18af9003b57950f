/*
 * Success path for loadAdSP: wraps the channel's ctx, the load parameters and the wrapped native
 * ad in an AdUPangleNative, then passes that unit to the callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUPangleNative

internal fun AdChlPangleLoadAdSPCallback(
    pangle: AdChlPangle,
    param: AdLoadParam,
    adWrapper: AdChlPangle.NativeAdWrapper,
    cb: (AdUnit) -> Unit
) {
    // The new unit goes only to the callback, since the function itself returns Unit.
    AdUPangleNative(pangle.ctx, param, adWrapper).also {
        cb.invokeWith(it)
    }
}
