package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit

abstract class AdUDigitalturbine<T : AdChannel.BaseAdUnit>(
    context: AdContext,
    param: AdLoadParam,
    private val ad: T,
) : AdUnit(context, param) {

    protected fun getAd(): T = ad


    init {
        // Status changes from the wrapped ad are applied on the main thread, setting error
        // before status so listeners see both.
        ad.listener = { status ->
            context.launchOnMain {
                error = getAd().info
                this@AdUDigitalturbine.status = status
                notifyStatusChanged()
            }
        }
    }


    override val revenue: Double get() = ad.ecpm


    override val subChannelName: String? get() {
        return ad.source
    }


    override fun destroy() {
        if (isDestroyed()) return
        status = Status.Destroyed
        statusListener = null
        // Clearing the listener stops later ad callbacks from changing status.
        ad.clearListener()
    }
}
