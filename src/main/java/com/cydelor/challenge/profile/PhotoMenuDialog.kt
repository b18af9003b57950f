/*
 * Shows a full-width menu at the top of the screen for one photo, with a visibility switch and
 * delete and appeal actions, and reports the user's choices to a PhotoMenuListener. The owner
 * calls setListener and then showWithState, which opens the dialog and sets the switch from a
 * state value. Closing through the close icon, the blank area or the Back key sends the switch's
 * current value through onVisibilityChanged. Delete and appeal send their own callbacks, and every
 * button dismisses the dialog.
 */
package com.cydelor.challenge.profile

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.cydelor.challenge.R
import android.widget.CompoundButton
import android.widget.TextView

class PhotoMenuDialog(
        context: Context
) : Dialog(context, R.style.Theme_chat_dialog) {

    /**
     * Stays null until setListener is called, and every handler checks it, so without a listener
     * the buttons only dismiss the dialog.
     */
    private var listener: PhotoMenuListener? = null

    /**
     * Each view is looked up lazily on first use, which happens inside init after setContentView.
     * Reading one before the layout is set would make findViewById return null and the !! throw.
     */
    private val iv_close: View by lazy { findViewById<View>(R.id.iv_close)!! }
    private val view_empty_blank: View by lazy { findViewById<View>(R.id.view_empty_blank)!! }
    private val sw_visible_match: CompoundButton by lazy { findViewById<CompoundButton>(R.id.sw_visible_match)!! }
    private val tv_visible: TextView by lazy { findViewById<TextView>(R.id.tv_visible)!! }
    private val tv_delete: View by lazy { findViewById<View>(R.id.tv_delete)!! }
    private val tv_appeal: View by lazy { findViewById<View>(R.id.tv_appeal)!! }

    init {
        setContentView(R.layout.dialog_user_photo_menu)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window!!.setWindowAnimations(R.style.LoginDialogStyle)
        iv_close.setOnClickListener {
            if (listener != null) {
                listener?.onVisibilityChanged(sw_visible_match.isChecked)
            }
            this.dismiss()
        }
        view_empty_blank.setOnClickListener {
            if (listener != null) {
                listener?.onVisibilityChanged(sw_visible_match.isChecked)
            }
            this.dismiss()
        }
        // Keeps the label in step with the switch: checked shows the snap_public text and
        // unchecked shows the snap_privaty text.
        sw_visible_match.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked || sw_visible_match.isChecked) {
                tv_visible.text = context.getString(R.string.snap_public)
            } else {
                sw_visible_match.isChecked = false
                tv_visible.text = context.getString(R.string.snap_privaty)
            }
        }
        tv_delete.setOnClickListener {
            if (listener != null) {
                listener?.onDelete()
            }
            this.dismiss()
        }
        tv_appeal.setOnClickListener {
            if (listener != null) {
                listener?.onAppeal()
            }
            this.dismiss()
        }
    }

    /**
     * Only the first ACTION_DOWN of Back (repeatCount 0) reports the switch value, so holding the
     * key does not repeat the callback. Both branches still pass the event to super, so normal
     * Back handling goes on.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            if (listener != null) {
                listener?.onVisibilityChanged(sw_visible_match.isChecked)
            }
            return super.dispatchKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    fun setListener(clickListeners: PhotoMenuListener) {
        listener = clickListeners
    }

    fun showWithState(state: Int, showAppeal: Boolean) {
        // The window is laid out after show() on every call: full width, content height, no decor
        // padding, pinned to the top, and the screen behind dimmed at 0.8.
        super.show()
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.decorView.setPadding(0, 0, 0, 0)
        params.dimAmount = 0.8f
        window!!.attributes = params
        window!!.setGravity(Gravity.TOP)
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Only state 1 checks the switch, and any other value unchecks it. Setting isChecked runs
        // the change listener only when the value actually changes, and that listener is what
        // rewrites tv_visible.
        sw_visible_match.isChecked = state == 1

        if (showAppeal) {
            tv_appeal.visibility = View.VISIBLE
        } else {
            tv_appeal.visibility = View.GONE
        }
    }

    interface PhotoMenuListener {
        fun onDelete()

        fun onVisibilityChanged(visible: Boolean)

        fun onAppeal()
    }
}
