/*
 * Forwards invoke to a nullable finish block, skipping it safely when none was supplied.
 */
package com.calnonex.component.staticedit

internal class SaveSplitColorsResultCallback(val finishBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
