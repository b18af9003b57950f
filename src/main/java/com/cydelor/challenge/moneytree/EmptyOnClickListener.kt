/*
 * Supplies one shared dialog click listener that ignores every click.
 */
package com.cydelor.challenge.moneytree

import android.content.DialogInterface

internal object EmptyOnClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
