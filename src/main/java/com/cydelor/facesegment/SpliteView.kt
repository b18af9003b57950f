package com.cydelor.facesegment

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

/**
 * The segment view the blur and segment components edit in: a FaceSegmentView whose mask and
 * result they read, and whose bokeh they set by level.
 */
class SpliteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FaceSegmentView(context, attrs) {

    /** The mask painted or segmented so far; null before there is one. */
    val maskImg: Bitmap?
        get() = maskImage

    /** The picture as the view shows it now (mask or bokeh applied). */
    fun saveBitmap(): Bitmap? = resultBitmap

    /** Blurs what lies outside the mask with the given strength and bokeh shape. */
    fun processBokeh(level: Int, type: BokehType) {
        applyBokeh(level, type)
    }

    /** Shows or hides the brush area used to paint the part that stays sharp. */
    fun showBokehDaubArea(show: Boolean, animate: Boolean) {
        setDaubEnable(show)
        if (animate) postInvalidate() else invalidate()
    }
}
