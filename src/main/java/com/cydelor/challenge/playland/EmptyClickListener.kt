/*
 * Click listener that ignores every click, so attaching it performs no action.
 */
package com.cydelor.challenge.playland

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
