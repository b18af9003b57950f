/*
 * Asks the user to confirm, using the dialog_select_gender_confirm layout. The close icon reports
 * onCancel and the ok button reports onConfirm to the listener from setListener, and both buttons
 * then dismiss the dialog. With no listener set, either button simply dismisses it.
 */
package com.cydelor.challenge.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.challenge.R
import com.cydelor.challenge.util.DialogHelper

class GenderConfirmDialog(context: Context) : ActivityDialog(context) {
    private lateinit var closeIcon: ImageView
    private lateinit var okButton: TextView
    private var listener: DialogHelper.ConfirmCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_gender_confirm)
        // A touch outside the dialog does not close it, so the dialog ends only through one of its
        // two buttons.
        setCanceledOnTouchOutside(false)
        closeIcon = findViewById<ImageView>(R.id.iv_close)!!
        okButton = findViewById<TextView>(R.id.tv_ok)!!
        closeIcon.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        okButton.setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    /**
     * Each click reads the field when it happens, so the listener can be set before or after the
     * dialog is shown.
     */
    fun setListener(listener: DialogHelper.ConfirmCancelListener) {
        this.listener = listener
    }

}
