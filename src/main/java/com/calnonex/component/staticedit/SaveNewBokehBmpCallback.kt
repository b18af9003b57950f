/*
 * Wraps a non-null finish block so callers can invoke it as a plain function.
 */
package com.calnonex.component.staticedit

internal class SaveNewBokehBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
