/*
 * Adapts an optional completion block into a no-argument callback; a null block makes invocation
 * do nothing.
 */
package com.calnonex.component.staticedit

internal class SaveStrokeResultCallback(
    private val finishBlock: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
