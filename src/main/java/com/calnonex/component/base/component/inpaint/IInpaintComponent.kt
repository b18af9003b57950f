package com.calnonex.component.base.component.inpaint

import android.graphics.Bitmap
import com.cydelor.inpaint.SpliteInpaintView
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
    fun setListener(listener: InpaintListener?)
    fun setComponentListener(componentListener: ComponentListener?)
    fun setConfig(params: InpaintParams)
    fun initialize(config: InpaintConfig)
    fun setOriginalBitmap(bitmap: Bitmap)
    fun setBrushSize(radius: Float)
    fun setPreviewEnabled(enabled: Boolean)
    /** True while there is a stroke that undo can take back. */
    fun canUndo(): Boolean
    /** True when the picture differs from the original. */
    fun hasEdits(): Boolean
    fun release()
    /** The brush view, once the component has made it. */
    fun getSpliteView(): SpliteInpaintView?
    /** Gets the picture after each removed stroke. */
    fun setResultCallback(callback: ((Bitmap) -> Unit)?)
}
