package com.cydelor.justshot.templateedit.view

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import sweetsnap.lite.snapchat.R

/**
 * Asks whether to leave the edit screen and lose the edits. Confirm reports onConfirm; every
 * dismissal (confirm, cancel or back) reports dismiss.
 */
class EditorConfirmDialog : DialogFragment() {
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AlterDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply {
            id = R.id.alter_dialog_main_text
            setText(R.string.editor_confirm_exit)
            setTextColor(Color.parseColor("#FF212121"))
            textSize = 16f
        })
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setPadding(0, pad, 0, 0)
        }
        buttons.addView(TextView(context).apply {
            id = R.id.alter_dialog_cancel
            setText(R.string.dialog_cancel)
            setTextColor(Color.parseColor("#FF616161"))
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnClickListener { dismissAllowingStateLoss() }
        })
        buttons.addView(TextView(context).apply {
            id = R.id.alter_dialog_confirm
            setText(R.string.dialog_confirm)
            setTextColor(Color.parseColor("#FF8C42FF"))
            setPadding(pad, pad / 2, pad, pad / 2)
            setOnClickListener {
                callback?.onConfirm()
                dismissAllowingStateLoss()
            }
        })
        root.addView(buttons)
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.dismiss()
    }

    fun show(manager: FragmentManager) {
        manager.beginTransaction()
            .add(this, "EditorConfirmDialog")
            .commitNowAllowingStateLoss()
    }

    companion object {
        interface Callback {
            fun onConfirm()
            fun dismiss()
        }
    }
}
