/*
 * Success callback for a native load that gives the caller a native ad unit built from the
 * captured wrapper.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobNative

internal class NaSpSuccessCallback(
    private val admob: AdChlAdmob,
    private val param: AdLoadParam,
    private val adWrapper: AdChlAdmob.NativeAdWrapper,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {

    /**
     * The incoming unit is ignored; only the captured wrapper and param shape the result.
     */
    override fun invoke(it: AdChannel.BaseAdUnit) {
        cb.invokeWith(AdUAdmobNative(admob.ctx, param, adWrapper))
    }
}
