/*
 * Stands in as an inpaint component that does no inpainting. Its only state is the last bitmap
 * handed in by setImage or setOriginalBitmap, and clear, reset and release drop that bitmap again.
 * Every query answers false or null, so callers see no undo history, no edits and no split view.
 * Every other call returns without effect.
 */
package com.calnonex.component.base.empty_component

import android.graphics.Bitmap
import com.cydelor.inpaint.SpliteInpaintView
import com.calnonex.component.base.component.inpaint.ComponentListener
import com.calnonex.component.base.component.inpaint.IInpaintComponent
import com.calnonex.component.base.component.inpaint.InpaintConfig
import com.calnonex.component.base.component.inpaint.InpaintListener
import com.calnonex.component.base.component.inpaint.InpaintParams

/**
 * The factory's inpaint component while no inpaint module is registered: it keeps the picture it
 * is given and has no strokes to undo or redo.
 */
class EmptyInpaintComponent : IInpaintComponent {
    /**
     * Shared by setImage and setOriginalBitmap, so whichever of the two ran last decides the kept
     * bitmap.
     */
    private var image: Bitmap? = null

    override fun setImage(bitmap: Bitmap) {
        image = bitmap
    }

    override fun isPreSetupEnable(): Boolean = false

    override fun canRevert(): Boolean = false

    override fun undo() {
    }

    override fun redo() {
    }

    /**
     * Resetting and releasing both go through clear, so after either one no bitmap is held.
     */
    override fun reset() {
        clear()
    }

    override fun clear() {
        image = null
    }

    override fun setMaskVisible(isVisible: Boolean) {
    }

    override fun setPaintWidth(paintWidth: Float) {
    }

    /**
     * The listener is not kept, so it is never told anything.
     */
    override fun setListener(listener: InpaintListener?) {
    }

    override fun setComponentListener(componentListener: ComponentListener?) {
    }

    override fun setConfig(params: InpaintParams) {
    }

    override fun initialize(config: InpaintConfig) {
    }

    override fun setOriginalBitmap(bitmap: Bitmap) {
        image = bitmap
    }

    override fun setBrushSize(radius: Float) {
    }

    override fun setPreviewEnabled(enabled: Boolean) {
    }

    override fun canUndo(): Boolean = false

    override fun hasEdits(): Boolean = false

    override fun release() {
        clear()
    }

    override fun getSpliteView(): SpliteInpaintView? = null

    /**
     * The callback is not stored, so no result bitmap ever reaches it, null or not.
     */
    override fun setResultCallback(callback: ((Bitmap) -> Unit)?) {
    }
}
