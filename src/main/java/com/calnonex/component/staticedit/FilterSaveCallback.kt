/*
 * Turns an optional finish block into a callback that invokes it if present.
 */
package com.calnonex.component.staticedit

internal class FilterSaveCallback(private val finishBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
