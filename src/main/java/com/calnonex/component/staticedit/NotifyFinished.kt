/*
 * Runs the optional finish callback on the main dispatcher and suspends until it returns; a null
 * callback does nothing.
 */
package com.calnonex.component.staticedit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CutoutEditInterface.notifyFinished(finishBlock: (() -> Unit)?) {
    withContext(Dispatchers.Main) {
        finishBlock?.invoke()
    }
}
