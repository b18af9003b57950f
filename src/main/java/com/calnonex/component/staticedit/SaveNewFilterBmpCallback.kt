/*
 * Each invoke directly calls the non-null finish block it was built with.
 */
package com.calnonex.component.staticedit

internal class SaveNewFilterBmpCallback(val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
     finishBlock()
    }
}
