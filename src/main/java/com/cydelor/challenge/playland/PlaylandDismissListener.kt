/*
 * Dialog dismiss listener whose handler does nothing when a dialog closes.
 */
package com.cydelor.challenge.playland

import android.content.DialogInterface

class PlaylandDismissListener internal constructor() : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {}
}
