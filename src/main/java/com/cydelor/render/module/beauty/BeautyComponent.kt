/*
 * Runs a beauty effect over a queue of bitmaps, one at a time, through an EditRenderView. For each
 * bitmap it sets two strengths on the beauty parameter, renders, waits 50 ms, and reads the output
 * on the render thread. It then returns to the main scope to store the result and start the next
 * bitmap. The callback is told when the queue is empty. onDestroy tears down the render view and
 * the one-pixel views.
 */
package com.cydelor.render.module.beauty

import android.graphics.Bitmap

import com.cydelor.render.param.ParamBeauty
import com.cydelor.render.param.ParamFace
import com.cydelor.render.param.ParamHair
import com.calnonex.component.base.component.beauty.BeautyCallback
import com.calnonex.component.base.component.beauty.BeautyPixelComponent
import com.calnonex.component.base.component.beauty.OnePixelHolder
import com.calnonex.component.base.edit.EditRenderView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BeautyComponent : BeautyPixelComponent {

    private var onePixelHolder: OnePixelHolder? = null

    private var effectCallback: BeautyCallback? = null

    private var editRenderView: EditRenderView? = null

    private var effectId = 0

    private var beautyParam: ParamBeauty? = null

    /**
     * Results arrive in input order, because each one is added before the next bitmap is started.
     */
    private val resultBitmaps: MutableList<Bitmap> = ArrayList()

    private val scope: CoroutineScope

    init {
        ParamFace()
        ParamHair()
        // MainScope dispatches on the main thread, so resultBitmaps is mutated there and the
        // recursion continues from there.
        scope = MainScope()
    }

    override fun onDestroy() {
        editRenderView?.pauseRender()
        // The render view is paused before it is destroyed. Clearing the field afterwards makes
        // later processBitmaps steps skip rendering through ?.let.
        editRenderView?.destroyRender()
        onePixelHolder?.apply {
            onePixelView?.removeAllViews()
            onePixelView = null
        }
        editRenderView = null

        effectCallback = null
    }

    /**
     * 逐张处理图片，结果依次存入resultBitmaps
     */
    private fun processBitmaps(
        bitmaps: MutableList<Bitmap>,
        whiteStrengthList: MutableList<Float>,
        beautyStrengthList: MutableList<Float>
    ) {
        if (bitmaps.isEmpty()) {
            effectCallback?.finishHandleEffect()
            return
        }
        // The three lists are consumed in parallel from the front. Each strength list must hold at
        // least as many items as bitmaps, or removeAt(0) throws IndexOutOfBoundsException.
        val bitmap = bitmaps.removeAt(0)
        val whiteStrength = whiteStrengthList.removeAt(0)
        val beautyStrength = beautyStrengthList.removeAt(0)
        beautyParam?.apply {
            // Slot 0 takes the white strength and slot 1 the beauty strength, and isResUpdate
            // marks the parameters as changed.
            setStrength(0, whiteStrength)
            setStrength(1, beautyStrength)
            isResUpdate = true
        }
        // When editRenderView is null, nothing is rendered and finishHandleEffect is not called
        // for this queue.
        editRenderView?.let { renderView ->
            renderView.setSrcBitmap(bitmap)
            renderView.engine.applyEffect(effectId)
            renderView.requestRenderFrame()
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            renderView.postDelayed({
                renderView.runOnRenderThread {
                    val bmp = editRenderView!!.engine.readOutputBitmap()
                    // The read runs on the render thread, so launch moves the list update and the
                    // next step back onto the main thread.
                    scope.launch {
                        resultBitmaps.add(bmp)
                        processBitmaps(bitmaps, whiteStrengthList, beautyStrengthList)
                    }
                }
                renderView.requestRenderFrame()
            }, 50)
        }
    }

}
