/*
 * View click listener whose onClick does nothing on any click.
 */
package com.cydelor.challenge.chat

import android.view.View

private object ChatListActivityNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
