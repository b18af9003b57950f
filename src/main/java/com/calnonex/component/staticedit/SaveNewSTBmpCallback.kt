/*
 * Adapts a required finish block to a function object that runs it on invoke.
 */
package com.calnonex.component.staticedit

internal class SaveNewSTBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
