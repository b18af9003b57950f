/*
 * Shows a fixed-size popup with an edit action and a delete action. Each action calls the
 * registered OnMenuActionListener and then dismisses the popup. The constructor flags restyle it:
 * remake replaces iconView's image and the delete label with reshoot resources, and portrait =
 * false rotates the content 90°. Until setListener is called, taps on either item do nothing and
 * the popup stays open.
 */
package com.cydelor.fx.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.cydelor.fx.R
import com.cydelor.fx.databinding.EditMenuBinding
import com.cydelor.util.ViewUtils

/**
 * Dropdown menu with edit and delete actions
 * 编辑/删除下拉菜单
 */
class FxEditPopMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, portrait: Boolean = true, remake: Boolean = false) :
    PopupWindow(context, attrs, defStyleAttr) {
    private val binding = EditMenuBinding.inflate(LayoutInflater.from(context))

    private var mListener: OnMenuActionListener? = null

    init {
        contentView = binding.root
        // A background drawable with outside-touch enabled lets a tap outside the popup dismiss
        // it.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A fixed 144dp square, whatever the content measures.
        width = context.resources.getDimensionPixelOffset(R.dimen.dp_144)
        height = context.resources.getDimensionPixelOffset(R.dimen.dp_144)
        ViewUtils.purgeClick(binding.editView)
        binding.editView.setOnClickListener {
            // With no listener set, apply never runs, so the popup neither calls back nor
            // dismisses.
            mListener?.apply {
                onEdit()
                dismiss()
            }
        }
        ViewUtils.purgeClick(binding.deleteView)
        binding.deleteView.setOnClickListener {
            mListener?.apply {
                onDelete()
                dismiss()
            }
        }

        if (remake) {
            binding.iconView.setImageResource(R.drawable.ic_fx_edit_remake)
            binding.tvDelete.text = context.resources.getString(R.string.str_reshoot)
        }

        if (!portrait) {
            // Only the content rotates; the window stays the same 144dp square.
            binding.root.rotation = 90f
        }
    }

    /**
     * For use from code: no attributes and default style 0.
     */
    constructor(context: Context, portrait: Boolean, remake: Boolean) : this(context, null, 0, portrait, remake)

    fun setListener(listener: OnMenuActionListener) {
        mListener = listener
    }

    interface OnMenuActionListener {
        fun onEdit()
        fun onDelete()
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        // The popup is shown without focus, and the immersive full-screen flags are set on its
        // content only after the window exists.
        isFocusable = false
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        contentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        isFocusable = true
        // Applies the restored focusable flag to the window that is already showing.
        update()
    }
}
