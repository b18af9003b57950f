/*
 * Applies a queue of makeup resources one at a time to an edit render view and collects one
 * captured bitmap per resource. processNextRes takes the head of three parallel lists, writes
 * layer paths and strengths into paramUpdater, and applies effectIndex. It then waits 1500 ms,
 * captures on the render thread and calls itself again on the main scope. Once the bitmap list it
 * was given is empty, it calls finishHandleEffect. release stops and tears down the render view,
 * the one-pixel holder and the face tracker.
 */
package com.cydelor.render.module.makeup

import android.graphics.Bitmap
import com.cydelor.render.param.ParamFace
import com.cydelor.render.param.ParamHair
import com.cydelor.render.param.ParamMakeup
import com.cydelor.rttracker.FaceTracker
import com.calnonex.component.base.FilterCallback
import com.calnonex.component.base.component.makeup.IMakeupCallback
import com.calnonex.component.base.component.makeup.IMakeupComponent
import com.calnonex.component.base.edit.EditRenderView
import com.calnonex.component.base.res.Res
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MakeupComponent : IMakeupComponent {

    private var renderView: EditRenderView? = null

    private var effectHandler: IMakeupCallback? = null

    /**
     * Passed to applyEffect on every step of the queue.
     */
    private var effectIndex: Int = 0

    private var paramUpdater: ParamMakeup? = null

    private var faceTracker: FaceTracker? = null

    private var onePixelHolder: FilterCallback? = null

    /**
     * Receives each captured frame, in the order the resources were processed.
     */
    private val bitmapList: MutableList<Bitmap> = mutableListOf()

    /**
     * MainScope runs on the main dispatcher, so list updates and recursion happen on the main
     * thread.
     */
    private var scope = MainScope()

    /**
     * Maps a resource group name to its first layer slot; eyeshadow and eyepupil also use the two
     * slots after theirs.
     */
    private val groupIndexMap = mapOf(
        "0none" to -1,
        "lipstick" to 0,
        "eyebrow" to 1,
        "blush" to 2,
        "trimming" to 3,
        "eyeshadow" to 4,
        "xxx" to 5,
        "xxxx" to 6,
        "eyepupil" to 7,
        "yyy" to 8,
        "yyyy" to 9,
        "teethwhiten" to 10,
        "pouch" to 11,
        "nasola" to 12,
        "eyebright" to 13,
        "eyewhiten" to 14
    )

    private fun processNextRes(
        bitmapList: MutableList<Bitmap>,
        resList: MutableList<Res>,
        strengthList: MutableList<Float>
    ) {
        // The bitmap list sets the loop length: resList and strengthList need at least as many
        // entries, or removeAt throws.
        if (bitmapList.isEmpty()) {
            effectHandler?.finishHandleEffect()
            return
        }

        val bitmap = bitmapList.removeAt(0)
        val res = resList.removeAt(0)
        var strength = strengthList.removeAt(0)
        // A none resource clears its layers with empty paths and strength 0.
        val isNoneRes = res.name == "0none"

        val folderPath = if (isNoneRes) "" else res.getRootPath()
        val maskPath = if (isNoneRes) "" else "$folderPath/m.png"

        if (isNoneRes) {
            strength = 0f
        }

        val path = res.getRootPath()
        // A group name missing from the map throws here.
        val index = groupIndexMap[res.groupName]!!

        paramUpdater?.isResUpdate = true

        // Eye shadow and eye pupil each fill three consecutive layer slots.
        when (index) {
            4 -> {
                val t0 = if (!isNoneRes) "$path/eyeshadow.png" else ""
                val t1 = if (!isNoneRes) "$path/eye_light.png" else ""
                val t2 = if (!isNoneRes) "$path/eyelash.png" else ""
                paramUpdater?.setResPath(4, t0)
                paramUpdater?.setResPath(5, t1)
                paramUpdater?.setResPath(6, t2)
                paramUpdater?.setStrength(4, strength)
                paramUpdater?.setStrength(5, strength)
                paramUpdater?.setStrength(6, strength)
            }

            7 -> {
                val f0 = if (!isNoneRes) "$path/pupil.png" else ""
                val f1 = if (!isNoneRes) "$path/pupil_mask.png" else ""
                val f2 = if (!isNoneRes) "$path/pupil_reflect.png" else ""
                paramUpdater?.setResPath(7, f0)
                paramUpdater?.setResPath(8, f1)
                paramUpdater?.setResPath(9, f2)
                paramUpdater?.setStrength(7, strength)
                paramUpdater?.setStrength(8, strength)
                paramUpdater?.setStrength(9, strength)
            }

            else -> {
                // Single-slot groups take their mask from m.png in the resource's root folder.
                paramUpdater?.setResPath(index, maskPath)
                paramUpdater?.setStrength(index, strength)
            }
        }

        // Render, then capture the result on the render thread and go on with the next resource.
        renderView?.let {
            it.engine.applyEffect(effectIndex)
            it.refreshRender()
            // Waits 1500 ms after refreshRender before capturing the frame.
            it.postDelayed({
                it.runOnRenderThread {
                    val bmp = renderView!!.engine.captureBitmap()
                    scope.launch {
                        this@MakeupComponent.bitmapList.add(bmp)
                        // Inside this lambda, bitmapList is the shrinking parameter, while the
                        // capture went into the field.
                        processNextRes(bitmapList, resList, strengthList)
                    }
                }
            }, 1500)
        }
    }

    override fun release() {
        // Rendering is stopped before it is destroyed.
        renderView?.stopRender()
        renderView?.destroyRender()

        onePixelHolder?.onePixelView?.removeAllViews()
        onePixelHolder?.onePixelView = null

        faceTracker?.destroy()
        renderView = null
        effectHandler = null
    }

    init {
        ParamFace()
        ParamHair()
    }
}
