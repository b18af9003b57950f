package com.calnonex.component.base.component.inpaint

import android.graphics.Bitmap
import com.calnonex.component.base.BaseComponent

/**
 * Removes what the user paints over from a picture.
 */
interface IInpaintComponent : BaseComponent {
    fun setImage(bitmap: Bitmap)
    fun isPreSetupEnable(): Boolean
    fun canRevert(): Boolean
    fun undo()
    fun redo()
    fun reset()
    fun clear()
    fun setMaskVisible(isVisible: Boolean)
    fun setPaintWidth(paintWidth: Float)
}
