/*
 * Default listener for addProxyListener, ignoring every progress callback.
 */
package com.rendalia.selfie.mv.utils

internal object ProxyListenerNoOp : (String, Int) -> Unit {
    override fun invoke(url: String, completePercentage: Int) {
    }
}
