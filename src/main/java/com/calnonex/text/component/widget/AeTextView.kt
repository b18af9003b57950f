/*
 * Positions and styles a TextView from a layer's properties, turning its font size and tracking
 * into pixels by the parent's width and placing the view by the layer's fractional rect.
 * setAeTextLayer needs a FrameLayout parent that already has a measured size. It sets layout
 * params by gravity, then posts applyLayerText, which restores the selection background and calls
 * setTextContent to resize the view to the text. isSelect and backgroundHighlight are shared by
 * setSelectStatus, setAeTextLayer and applyLayerText to choose the background.
 */
package com.calnonex.text.component.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat
import com.cydelor.common.utils.DensityUtil
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IAeTextView
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.text.component.R

class AeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), IAeTextView {

    override var aeTextLayer: ILayer? = null
        private set
    /**
     * Resolved once at construction; the non-null assertion throws if the factory has no text
     * component yet.
     */
    private val textComponent: TextComponent = ComponentFactory.instance.textComponent!!
    private var lastWidth = 0
    private var currentWidth = 0
    private var lastLeftMargin = 0
    private var rightMargin = 0
    private var isSelect = true
    /**
     * -1 means no custom highlight was set, so the default stroked background is used when
     * selected.
     */
    private var backgroundHighlight = -1

    init {
        setBackgroundResource(R.drawable.bg_ae_text)
        DensityUtil.dp2px(context, 12f)
    }

    // Measures the line with the most bytes.
    private fun calcMaxLineWidth(text: String): Int {
        var maxLineWidth = 0
        var maxLine = ""
        text.split("\n").forEach {
            val byteLen = it.toByteArray().size
            if (byteLen > maxLineWidth) {
                maxLine = it
                maxLineWidth = byteLen
            }
        }
        val width = paint.measureText(maxLine).toInt()
        LogUtil.logValue("calMaxWidth", width)
        return width
    }

    /**
     * Returns the parent's share of the screen width, so callers that multiply back by screen
     * width get a value in parent pixels. For example, a 540 px parent on a 1080 px screen gives
     * 0.5, and a zero width falls back to 1, which scales by the whole screen.
     */
    private fun widthRatio(stickerWidth: Int): Float {
        val slash = 0.0f
        val widthRatio =
            (stickerWidth * 1.0f / Resources.getSystem().displayMetrics.widthPixels - slash)
        return if (widthRatio > 0) widthRatio else 1f
    }

    fun setAeTextBackgroundResource(backgroundResId: Int) {
        backgroundHighlight = backgroundResId
        setBackgroundResource(backgroundResId)
    }

    fun setAeTextLayer(layer: ILayer, isPreview: Boolean) {
        if (isSelect)
            setBackgroundResource(R.drawable.bg_ae_text_without_stroke)
        val parentWidth = (parent as ViewGroup).width
        val parentHeight = (parent as ViewGroup).height
        LogUtil.log("AeTextView", "parentWidth:${parentWidth},parentHeight:${parentHeight}")
        setText(layer.property?.text)
        this.aeTextLayer = layer
        setTypeface(textComponent.getTextFontResolver()?.loadTypeface(context, layer.property?.typeface.orEmpty()))
        // Both values come out as layer units times parent width, so letterSpacing is simply
        // tracking divided by font_size, in ems; negative tracking leaves the previous
        // letterSpacing in place.
        val px = layer.property?.tracking!! * widthRatio(parentWidth) * Resources.getSystem().displayMetrics.widthPixels
        val px2 = layer.property?.font_size!! * widthRatio(parentWidth) * Resources.getSystem().displayMetrics.widthPixels
        if (layer.property?.tracking!! >= 0)
            letterSpacing = px / px2
        layer.property?.let { setLineSpacing(it.leading, 1f) }
        if (isPreview) {
            setTextColor(Color.parseColor(layer.property?.font_color))
        } else {
            // Outside preview the text is fully transparent, so it keeps its size and layout while
            // the glyphs stay hidden.
            setTextColor(Color.parseColor("#00000000"))
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px2)
        when (layer.property?.gravity) {
            "center" -> {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                // rect holds fractions of the parent: index 0 is top, 1 is left and 3 is right.
                // With rect 1 at 0.2, rect 3 at 0.8 and a 1000 px parent, marginStart is 200 and
                // width is 600. The cast fails unless the parent uses FrameLayout params.
                val params = layoutParams as FrameLayout.LayoutParams
                params.marginStart = ((layer.rect?.get(1) ?: 0f) * parentWidth).toInt()
                params.width = ((layer.rect!![3] - layer.rect!![1]) * parentWidth).toInt()
                params.topMargin = ((layer.rect?.get(0) ?: 0f) * parentHeight).toInt()
                layoutParams = params
            }
            "left" -> {
                gravity = Gravity.LEFT
                val params = layoutParams as FrameLayout.LayoutParams
                params.marginStart = ((layer.rect?.get(1) ?: 0f) * parentWidth).toInt()
                params.topMargin = ((layer.rect?.get(0) ?: 0f) * parentHeight).toInt()
                params.width = ((layer.rect!![3] - layer.rect!![1]) * parentWidth).toInt()
                layoutParams = params
            }
            "right" -> {
                gravity = Gravity.RIGHT
                val params = layoutParams as FrameLayout.LayoutParams
                // The view is anchored to the end edge, so marginEnd fixes its right side; with
                // rect 3 at 0.8 and a 1000 px parent, that margin is 200.
                params.marginEnd = parentWidth - ((layer.rect?.get(3) ?: 0f) * parentWidth).toInt()
                params.gravity = Gravity.TOP or Gravity.END
                params.topMargin = ((layer.rect?.get(0) ?: 0f) * parentHeight).toInt()
                params.width = ((layer.rect!![3] - layer.rect!![1]) * parentWidth).toInt()
                layoutParams = params
            }
        }
        // Deferred to the view's message queue so that applyLayerText and setTextContent run after
        // the params set above have been requested.
        post {
            applyLayerText(layer, this)
        }
    }

    fun setSelectStatus(select: Boolean) {
        this.isSelect = select
        if (select) {
            if (backgroundHighlight == -1)
                setBackgroundResource(R.drawable.bg_ae_text)
            else
                setBackgroundResource(backgroundHighlight)
        } else
            setBackgroundResource(R.drawable.bg_ae_text_without_stroke)
    }

    override fun setTextContent(text: String) {
        if (aeTextLayer?.property?.gravity == "center") {
            // Keep the text centred by spreading the width change over both margins.
            lastLeftMargin = if (layoutParams is ViewGroup.MarginLayoutParams)
                MarginLayoutParamsCompat.getMarginStart(layoutParams as ViewGroup.MarginLayoutParams)
            else
                0
            rightMargin = if (layoutParams is ViewGroup.MarginLayoutParams)
                MarginLayoutParamsCompat.getMarginEnd(layoutParams as ViewGroup.MarginLayoutParams)
            else
                0
            // The old width is read from the current layout. With lastWidth 300 and a new width of
            // 400, each margin shrinks by 50, so both edges move outward equally.
            lastWidth = width
            setText(text)
            currentWidth = calcMaxLineWidth(text)
            LogUtil.log("setTextContent", "lastWidth:${lastWidth},currentWidth:${currentWidth}")
            val currentLeftMargin = lastLeftMargin - (currentWidth - lastWidth) / 2
            val currentRightMargin = rightMargin - (currentWidth - lastWidth) / 2
            val params = layoutParams as FrameLayout.LayoutParams
            params.width = currentWidth
            params.marginStart = currentLeftMargin
            params.marginEnd = currentRightMargin
            LogUtil.log("setTextContent", "lastLeftMargin:${lastLeftMargin},currentLeftMargin:${currentLeftMargin}")
            layoutParams = params
            return
        }
        lastWidth = width
        setText(text)
        // Measures the whole string as one run of text, so line breaks are not taken into account
        // here, unlike the centred path.
        currentWidth = paint.measureText(text).toInt()
        val params = layoutParams as FrameLayout.LayoutParams
        params.width = currentWidth
        layoutParams = params
    }

    companion object {
        /**
         * Reapplies the selected background, default or custom, then sizes the view to the layer's
         * text; it does nothing when the layer has no property or no text.
         */
        private fun applyLayerText(layer: ILayer, aeTextView: AeTextView) {
            layer.property?.let {
                it.text?.let { text ->
                    if (aeTextView.isSelect) {
                        if (aeTextView.backgroundHighlight == -1) {
                            aeTextView.setBackgroundResource(R.drawable.bg_ae_text)
                        } else {
                            aeTextView.setBackgroundResource(aeTextView.backgroundHighlight)
                        }
                    }
                    aeTextView.setTextContent(text)
                }
            }
        }
    }

    fun setVisible(visible: Int) {
        visibility = visible
    }

}
