package com.calnonex.component.base.component.sticker

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView

/**
 * Shows one sticker; while it is in edit its bounds are outlined.
 */
open class StickerView(context: Context, val config: IStickerConfig? = null) : ImageView(context) {
    /** Whether the sticker shows its edit outline. */
    var inEdit: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** Whether the user may move or change the sticker. */
    var editable: Boolean = true

    /** Told when the user copies, selects or deletes the sticker. */
    var onEditListener: StickerEditListener? = null

    /** True while the sticker is shown (between play and stop). */
    var isPlaying: Boolean = false
        private set

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * context.resources.displayMetrics.density
        color = Color.WHITE
    }

    init {
        scaleType = ScaleType.FIT_CENTER
        config?.let { c ->
            BitmapFactory.decodeFile(c.path)?.let { setImageBitmap(it) }
            rotation = c.rotation
        }
    }

    open fun play() {
        isPlaying = true
        visibility = VISIBLE
    }

    open fun stop() {
        isPlaying = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (inEdit && editable) {
            val half = borderPaint.strokeWidth / 2
            canvas.drawRect(half, half, width - half, height - half, borderPaint)
        }
    }
}
