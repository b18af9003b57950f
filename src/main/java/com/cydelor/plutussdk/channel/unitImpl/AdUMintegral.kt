/*
 * Wraps a channel ad object of type T as an AdUnit. The init block replaces the ad's listener, so
 * every status the ad reports is applied on the main thread together with ad.info as the error,
 * then broadcast with notifyStatusChanged. destroy and show only move to the main thread and hand
 * off to destroyOnMain and showAd, which subclasses override.
 */
package com.cydelor.plutussdk.channel.unitImpl

import androidx.annotation.MainThread
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit

open class AdUMintegral<T : AdChannel.BaseAdUnit>(
    context: AdContext,
    param: AdLoadParam,
    protected val ad: T
) : AdUnit(context, param) {

    /**
     * Read once at construction, so subChannelName returns the value ad.source had at that moment.
     */
    private val placementId: String? = ad.source

    init {
        // 设置状态和错误回调
        ad.listener = {
            context.launchOnMain {
                // error is assigned before status, so the notification carries both; ad.info is
                // copied on every callback, success statuses included.
                error = ad.info
                status = it
                notifyStatusChanged()
            }
        }
    }

    // -------Override Methods-----------------------------------------------------------------------

    override val subChannelName: String? get() {
        return placementId
    }

    override val revenue: Double get() {
        return ad.ecpm
    }

    override fun destroy() {
        // A second destroy returns here and does not schedule destroyOnMain again.
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        context.launchOnMain {
            destroyOnMain()
        }
    }

    override fun show(param: AdShowParam) {
        context.launchOnMain {
            showAd(param)
        }
    }

    //---------------------Invoked on Main
    @MainThread
    open fun destroyOnMain() {
        ad.clearListener()
    }

    @MainThread
    open fun showAd(param: AdShowParam) {
        ad.onRelease()
    }
}
