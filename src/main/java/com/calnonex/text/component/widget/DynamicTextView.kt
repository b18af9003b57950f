package com.calnonex.text.component.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextCallback

/**
 * A dynamic text layer of a template: shows its config's text in its box, centred on its origin
 * point; it takes touches only while it is the one being edited. Its text callbacks hear
 * conditionReady each time a config is set.
 */
class DynamicTextView(context: Context, config: IDynamicTextConfig) : AppCompatTextView(context) {
    var config: IDynamicTextConfig = config
        private set
    private var inEdit = false
    private var handleTouch = false
    private var originPoint: Point? = null
    private val textCallbacks = ArrayList<TextCallback>()

    init {
        setConfig(config)
    }

    val layerId: String get() = config.layerId ?: ""

    fun setConfig(config: IDynamicTextConfig) {
        this.config = config
        text = config.text
        config.textColor?.takeIf { it.isNotEmpty() }?.let { setTextColor(Color.parseColor(it)) }
        if (config.engineTextSize > 0) textSize = config.engineTextSize
        rotation = config.textRotation
        updateLayoutSize()
        ArrayList(textCallbacks).forEach { it.conditionReady() }
    }

    fun setInEdit(inEdit: Boolean) {
        this.inEdit = inEdit
        isSelected = inEdit
    }

    fun isInEdit(): Boolean = inEdit

    fun setHandleTouch(handleTouch: Boolean) {
        this.handleTouch = handleTouch
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = handleTouch && super.onTouchEvent(event)

    /** Where the text's box is on the screen. */
    fun getBorderRectOnScreen(): Rect {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }

    /** Puts the centre of the text's box on the point. */
    fun setOriginPoint(point: Point) {
        originPoint = point
        updateLayoutSize()
    }

    /** Sizes the view to its config's box (wrapping the text when it has none) and places it on its origin. */
    fun updateLayoutSize() {
        val w = config.boxSize.x.toInt().takeIf { it > 0 } ?: FrameLayout.LayoutParams.WRAP_CONTENT
        val h = config.boxSize.y.toInt().takeIf { it > 0 } ?: FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams = FrameLayout.LayoutParams(w, h).apply {
            val origin = originPoint ?: Point(config.centerPointF.x.toInt(), config.centerPointF.y.toInt())
            leftMargin = origin.x - (if (w > 0) w / 2 else 0)
            topMargin = origin.y - (if (h > 0) h / 2 else 0)
        }
    }

    fun addTextCallback(callback: TextCallback) {
        if (!textCallbacks.contains(callback)) textCallbacks.add(callback)
    }
}
