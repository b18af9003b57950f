/*
 * Ready callback for the MREC banner path: ignores its BaseAdUnit argument and builds an
 * AdUAdmobBA from the channel's ctx, the load param and the stored BannerAd, then passes it to cb
 * via invokeWith.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobBA

internal class MrecBannerReadyHandler(
    private val admob: AdChlAdmob,
    private val param: AdLoadParam,
    private val adWrapper: AdChlAdmob.BannerAd,
    private val cb: (AdUnit) -> Unit
) : (AdChannel.BaseAdUnit) -> Unit {
    override fun invoke(it: AdChannel.BaseAdUnit) {
        val adUnit = AdUAdmobBA(admob.ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }

}
