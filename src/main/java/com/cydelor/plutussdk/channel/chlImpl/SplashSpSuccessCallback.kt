/*
 * Success callback for an app-open load that turns the captured app-open wrapper into a splash ad
 * unit for the caller.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.invokeWith
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobSplash

internal class SplashSpSuccessCallback(
    private val admob: AdChlAdmob,
    private val param: AdLoadParam,
    private val adWrapper: AdChlAdmob.AppOpenAdWrapper,
    private val cb: (AdUnit) -> Unit,
) : (AdChannel.BaseAdUnit) -> Unit {

    /**
     * The argument is unused; the splash unit is built from the wrapper and param given at
     * construction.
     */
    override fun invoke(it: AdChannel.BaseAdUnit) {
        val adUnit = AdUAdmobSplash(admob.ctx, param, adWrapper)
        cb.invokeWith(adUnit)
    }
}
