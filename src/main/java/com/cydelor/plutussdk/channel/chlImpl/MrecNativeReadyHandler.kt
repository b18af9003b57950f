/*
 * Ready callback for the MREC native path: ignores its BaseAdUnit argument and builds an
 * AdUAdmobNA from the channel's ctx, the load param and the stored NativeAdWrapper, then passes it
 * to cb via invokeWith.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobNA

internal class MrecNativeReadyHandler(
    private val admob: AdChlAdmob,
    private val param: AdLoadParam,
    private val adWrapper: AdChlAdmob.NativeAdWrapper,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(it: AdChannel.BaseAdUnit) {
        val adUnit = AdUAdmobNA(admob.ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }

}
