/*
 * Dialog button listener whose onClick ignores the dialog and button index.
 */
package com.cydelor.challenge.chat

import android.content.DialogInterface

private object ChatListActivityNoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
