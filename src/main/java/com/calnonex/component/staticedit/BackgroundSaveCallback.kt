/*
 * Adapts an optional finish block into a string callback that ignores its message.
 */
package com.calnonex.component.staticedit

internal class BackgroundSaveCallback(private val finishBlock: (() -> Unit)?) : (String) -> Unit {
    override fun invoke(msg: String) {
        finishBlock?.invoke()
    }
}
