/*
 * Another dialog button listener with an empty onClick body.
 */
package com.cydelor.challenge.chat

import android.content.DialogInterface

private object ChatListActivityNoOpDialogListener3 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
