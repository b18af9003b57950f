/*
 * No-op dialog click listener, passed with the deny label in the permission rationale dialog.
 */
package com.cydelor.challenge.dnatesting

import android.content.DialogInterface

internal object EmptyPermissionDialogListener :DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
