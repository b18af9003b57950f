/*
 * Dialog click listener whose onClick does nothing, for buttons needing no action.
 */
package com.cydelor.challenge.selfie

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
