/*
 * Adapts a channel ad object of type T to AdUnit, reading revenue and sub-channel live from it and
 * copying each status it reports onto this unit; subclasses supply show.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit

abstract class AdUTopon<T : AdChannel.BaseAdUnit>(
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

    override val revenue get() = ad.ecpm
    override val subChannelName: String? get() = ad.source

    override fun destroy() {
        // The guard makes repeated destroy calls no-ops, so the ad listener is cleared only once.
        if (isDestroyed()) return
        status = Status.Destroyed
        statusListener = null
        ad.clearListener()
    }

    companion object
}
