/*
 * Runs the optional finish block when a background update is done; a null block does nothing.
 */
package com.calnonex.component.staticedit

internal fun updateBackgroundFinished(
    finishBlock: (() -> Unit)?
) {
    finishBlock?.invoke()
}
