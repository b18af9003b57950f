/*
 * Supplies an AdChannel of type None with an empty string name, whose init does no SDK or network
 * work.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.concurrence.completeWithValue
import kotlinx.coroutines.CancellableContinuation

/**
 * Channel of type None; its initialization always reports success.
 */
class NoneAdChannel(context: AdContext) : AdChannel(context, "", AdChannelType.None) {
    override fun initChannel(cb: CancellableContinuation<InitStatus>) {
        // The continuation is completed synchronously within initChannel, so nothing outside has
        // to fire for init to finish.
        cb.completeWithValue(InitStatus.Success)
    }
}
