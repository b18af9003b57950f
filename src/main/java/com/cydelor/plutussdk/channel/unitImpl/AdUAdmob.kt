/*
 * Wraps a channel ad object of type T as an AdUnit. Status changes that the channel ad reports
 * reach this unit's status and error on the main thread, and then listeners registered on the unit
 * are notified. show runs the subclass's showContent on the main thread and turns any thrown
 * exception into ShowFailed with code 1002. destroy marks the unit Destroyed once and detaches
 * both listener sides.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdUnitError

open class AdUAdmob<T : AdChannel.BaseAdUnit>(
    context: AdContext,
    param: AdLoadParam,
    protected val channelAd: T
) : AdUnit(context, param) {
    init {
        channelAd.listener = {
            context.launchOnMain {
                // error is copied from channelAd.info before status changes, so the notification
                // carries both.
                error = channelAd.info
                status = it
                notifyStatusChanged()
            }
        }
    }

    override val subChannelName: String? get() {
        return channelAd.source
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            try {
                showContent(param)
            } catch (e: Exception) {
                e.printStackTrace()
                status = Status.ShowFailed
                error = AdUnitError(1002, "${adType.value}-${channelType.value} show exception")
                LogUtil.e("[Plutus]AdUAdmob", errorInternal.toString())
                notifyStatusChanged()
            }
        }
    }

    open fun showContent(param: AdShowParam) {
        // This base default always throws, so show reports ShowFailed with code 1002 unless a
        // subclass overrides it.
        throw NullPointerException()
    }

    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        channelAd.clearListener()
    }

    protected companion object {
    }
}
