/*
 * Dialog click listener whose onClick ignores the dialog and the pressed button.
 */
package com.cydelor.challenge.dnatesting

import android.content.DialogInterface

internal object EmptyDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
