/*
 * Invoking runs the finish block if one was given; a null block makes invoke a no-op.
 */
package com.calnonex.component.staticedit

internal class SaveSegmentResultCallback(val finishBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
