/*
 * Invoking this function object runs the non-null finish block given at construction.
 */
package com.calnonex.component.staticedit

internal class SaveNewSplitColorBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
