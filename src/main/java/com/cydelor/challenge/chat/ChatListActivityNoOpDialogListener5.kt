/*
 * Dialog button listener that leaves the dialog untouched on any click.
 */
package com.cydelor.challenge.chat

import android.content.DialogInterface

private object ChatListActivityNoOpDialogListener5 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
