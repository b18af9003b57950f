/*
 * Dialog key listener that ignores every key and returns false, so the dialog's default key
 * handling still runs.
 */
package com.cydelor.challenge.selfie

import android.content.DialogInterface
import android.view.KeyEvent

internal object NoOpKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return false
    }
}
