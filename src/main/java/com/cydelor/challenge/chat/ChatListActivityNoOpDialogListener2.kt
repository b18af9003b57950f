/*
 * Dialog click listener that does nothing for any button pressed.
 */
package com.cydelor.challenge.chat

import android.content.DialogInterface

private object ChatListActivityNoOpDialogListener2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
