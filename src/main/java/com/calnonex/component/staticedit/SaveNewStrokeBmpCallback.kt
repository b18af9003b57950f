/*
 * Wraps a required finish block; each invoke calls it once, returning nothing.
 */
package com.calnonex.component.staticedit

internal class SaveNewStrokeBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
