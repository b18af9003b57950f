/*
 * Wraps a channel ad object as an AdUnit. show reports a receipt price to the ad and then binds
 * the ad to the current top activity. The init block routes the ad's status callbacks to the main
 * thread, with ad.info as the error. destroy clears the ad listener directly on the caller's
 * thread. An eCPM change passes the new price to the ad with false and then tears the unit down
 * the same way.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdUnitError

open class AdUPangle<T : AdChannel.BaseAdUnit>(
    context: AdContext,
    param: AdLoadParam,
    protected val ad: T
) : AdUnit(context, param) {

    companion object {
        private const val TAG = "[Plutus]AdUPangle"
    }

    init {
        // 设置状态和错误回调
        ad.listener = {
            context.launchOnMain {
                error = ad.info
                status = it
                notifyStatusChanged()
            }
        }
    }

    override val revenue: Double get() {
        return ad.ecpm
    }

    override val subChannelName: String? get() {
        return ad.source
    }

    override fun destroy() {
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        ad.clearListener()
    }

    override fun show(param: AdShowParam) {
        val activity = context.lifecycleManager.getTopActivity()
        if (activity != null) {
            // ReceiptPrice defaults to 0.0 when absent. Any Number is accepted, so an Int 5
            // becomes 5.0, while a non-Number value fails the cast.
            val receiptPrice = (param.getOrDefault("ReceiptPrice", 0.0) as Number).toDouble()
            // The price is reported before the activity is bound.
            ad.onPriced(receiptPrice, true)
            ad.onBindActivity(activity)
        } else {
            // Without a top activity the ad is neither priced nor bound, and the unit reports
            // ShowFailed with code 1000.
            status = Status.ShowFailed
            error = AdUnitError(1000, adType.value + "-" + channelType.value + " show failure: activity null")
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
        }
    }

    override fun onEcpmChanged(ecpm: Double) {
        // After destroy this does nothing; otherwise, for example, ecpm 1.5 leads to onPriced(1.5,
        // false), after which the unit is Destroyed and the listener cleared.
        if (isDestroyed()) {
            return
        }
        status = Status.Destroyed
        statusListener = null
        ad.onPriced(ecpm, false)
        ad.clearListener()
    }
}
