/*
 * Wraps an optional error-message handler as a function, so a call does nothing when the handler
 * is null.
 */
package com.cydelor.justshot.template.request

private class LoadGroupFailCallback(private val failBlock: ((String) -> Unit)?) : (String) -> Unit {
    override fun invoke(p1: String) {
        failBlock?.invoke(p1)
    }
}
