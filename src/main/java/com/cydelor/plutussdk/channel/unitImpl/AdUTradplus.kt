/*
 * Adapts a channel ad object of type T to AdUnit. The constructor replaces the ad's listener, so
 * each status the ad reports is applied to this unit on the main thread, with the ad's info as the
 * error. Revenue and sub-channel are read live from the ad.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit

open class AdUTradplus<T : AdChannel.BaseAdUnit>(
    context: AdContext,
    param: AdLoadParam,
    protected val ad: T,
) : AdUnit(context, param) {
    init {
        ad.listener = {
            context.launchOnMain {
                error = (ad.info)
                status = it
                notifyStatusChanged()
            }
        }
    }

    override fun show(param: AdShowParam) {
        ad.onRelease()
    }

    override val revenue get() = ad.ecpm
    override val subChannelName: String? get() = ad.source

    override fun destroy() {
        if (isDestroyed()) return
        status = Status.Destroyed
        statusListener = null
        ad.clearListener()
    }

    companion object
}
