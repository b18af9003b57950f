/*
 * Shows a one-message tip popup whose width fits its text. At construction it measures tvDesc's
 * text, adds 16dp of padding per side and uses the larger of that and 136dp, with the height fixed
 * at 52dp. showAsDropDown shows it without focus, applies immersive flags to its content, and then
 * re-enables focus.
 */
package com.cydelor.fx.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.cydelor.fx.R
import com.cydelor.fx.databinding.MultiPreviewTipBinding

/**
 * Multi preview tip pop-up
 * 多预览提示弹窗
 */
class FxMultiPreviewTipPop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    PopupWindow(context, attrs, defStyleAttr) {

    private val binding = MultiPreviewTipBinding.inflate(LayoutInflater.from(context))

    init {
        contentView = binding.root
        isOutsideTouchable = true
        isFocusable = true
        // An empty ColorDrawable still counts as a background, so touches outside the popup can
        // dismiss it.
        setBackgroundDrawable(ColorDrawable())
        val paint: TextPaint = binding.tvDesc.paint
        // Measured once from the inflated text, so a later text change does not resize the popup.
        val textMaxWidth = Layout.getDesiredWidth(binding.tvDesc.text.toString(), 0, binding.tvDesc.text.length, paint)
        val padding = context.resources.getDimension(R.dimen.dp_16) * 2
        // For example, 200 px of text with dp_16 at 48 px gives 296. With dp_136 at 408 px, the
        // width becomes 408.
        val dirtyWidth = (textMaxWidth + padding).toInt()
        height = context.resources.getDimensionPixelOffset(R.dimen.dp_52)
        width = Math.max(dirtyWidth, context.resources.getDimensionPixelOffset(R.dimen.dp_136))
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        isFocusable = false
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        contentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Pushes the restored focusable flag to the popup window that is already showing.
        isFocusable = true
        update()
    }
}
