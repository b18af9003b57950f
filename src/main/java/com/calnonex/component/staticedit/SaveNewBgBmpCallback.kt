/*
 * Exposes the required finish block as a no-argument function; each invoke runs it.
 */
package com.calnonex.component.staticedit

internal class SaveNewBgBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
