/*
 * Dialog click listener that performs no action for any button.
 */
package com.cydelor.challenge.chat

import android.content.DialogInterface

private object ChatListActivityNoOpDialogListener4 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
