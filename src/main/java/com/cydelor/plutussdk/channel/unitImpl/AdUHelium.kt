/*
 * Wraps a channel ad object as an AdUnit and relays each status the ad reports into this unit's
 * status and error on the main thread. Revenue and sub-channel name are read from the ad's ecpm
 * and source on every access. destroy marks the unit Destroyed, drops its status listener and
 * clears the ad's listener, and it returns early if called again.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit

open class AdUHelium<T>(
    context: AdContext,
    param: AdLoadParam,
    private val ad: T,
) : AdUnit(context, param) where T : AdChannel.BaseAdUnit {

    init {
        // The listener receives the new status and posts the update to the main thread. The error
        // is set before the status, so whoever is notified sees both values matching.
        ad.listener = {
            context.launchOnMain {
                error = (ad.info) // refresh the error from the ad's latest info
                status = it
                notifyStatusChanged()
            }
        }
    }

    override fun show(param: AdShowParam) {
        ad.onRelease()
    }

    protected fun getAd() = ad

    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        ad.clearListener()
    }

    override val revenue: Double get() {
        return ad.ecpm
    }

    override val subChannelName: String? get() {
        return ad.source
    }
}
