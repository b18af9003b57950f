/*
 * Resumes a suspended init coroutine with the Mintegral SDK result. Each outcome is logged with
 * the channel type and completes the continuation with InitStatus.Failure or InitStatus.Success.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.mbridge.msdk.out.SDKInitStatusListener
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.concurrence.completeWithValue
import kotlinx.coroutines.CancellableContinuation

class InitStatusListener(
    private val mintegral: AdChlMintegral,
    private val continuation: CancellableContinuation<AdChannel.InitStatus>
) : SDKInitStatusListener {
    override fun onInitFail(error: String) {
        LogUtil.info("[Plutus]AdChlMintegral", "[InitChl] ${mintegral.type.value} Failure:$error")
        // The error text only goes to the log; the caller sees just the Failure status.
        continuation.completeWithValue(AdChannel.InitStatus.Failure)
    }

    override fun onInitSuccess() {
        LogUtil.info("[Plutus]AdChlMintegral", "[InitChl] ${mintegral.type.value} Success")
        continuation.completeWithValue(AdChannel.InitStatus.Success)
    }
}
