/*
 * Forwards each invocation to the optional finish block, doing nothing when it is null.
 */
package com.calnonex.component.staticedit

internal class SaveMultiExpResultCallback(val finishBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
