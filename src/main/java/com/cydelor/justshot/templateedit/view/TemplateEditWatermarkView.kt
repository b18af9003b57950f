package com.cydelor.justshot.templateedit.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import sweetsnap.lite.snapchat.R

/**
 * The watermark shown over the edited picture: the app's mark with a small close button. Tapping
 * close hides it.
 */
class TemplateEditWatermarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val thumb = ImageView(context).apply {
        id = R.id.iv_watermark_thumb
        setBackgroundColor(Color.parseColor("#66000000"))
    }
    private val label = TextView(context).apply {
        text = com.cydelor.justshot.templateedit.watermark.WatermarkHelper.WATERMARK_TEXT
        setTextColor(Color.WHITE)
        textSize = 12f
        gravity = Gravity.CENTER
    }
    private val close = ImageView(context).apply {
        id = R.id.iv_close
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        contentDescription = "Close"
    }

    init {
        val pad = dp(6)
        addView(thumb, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            setMargins(pad * 2, pad, pad * 2, pad)
        })
        addView(close, LayoutParams(dp(14), dp(14), Gravity.END or Gravity.TOP))
        close.setOnClickListener { visibility = GONE }
    }

    /** Lays the mark out again after its layout params were changed. */
    fun relayout() {
        requestLayout()
    }

    /** Lays out and redraws the mark after the picture under it changed. */
    fun refresh() {
        requestLayout()
        invalidate()
    }

    private fun dp(value: Int) = Math.round(value * resources.displayMetrics.density)
}
