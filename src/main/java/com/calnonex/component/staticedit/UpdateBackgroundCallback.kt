/*
 * Ignores the reported path and just runs the optional finish block, if there is one.
 */
package com.calnonex.component.staticedit

internal class UpdateBackgroundCallback(
    private val finishBlock: (() -> Unit)?
) : (String?) -> Unit {
    override fun invoke(path: String?) {
        finishBlock?.invoke()
    }
}
