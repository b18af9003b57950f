/*
 * Runs the finish block from a suspend run, so callers need a coroutine, though it never suspends.
 */
package com.calnonex.component.staticedit

internal class SaveNewDoubleExposureBmpBlock(val finishBlock: () -> Unit) {
    suspend fun run() {
        finishBlock()
    }
}
