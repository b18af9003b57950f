package com.calnonex.component.staticedit.param

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.EditProcessor
import com.calnonex.component.base.component.edit.param.BokehEditParam
import com.calnonex.component.base.component.edit.param.ColorMatrixEditParam
import com.calnonex.component.base.component.edit.param.LayerEditParam2
import com.calnonex.component.base.component.edit.param.SizeEditParam
import com.calnonex.component.base.component.edit.param.StrokeEditParam
import com.calnonex.component.base.component.edit.param.TextEditParam
import com.calnonex.component.base.component.edit.param.ViewEditParam
import com.cydelor.mediabridgelib.bean.Filter
import com.lanrovo.component.cloudalgo.filter.CloudAlgoFilter
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.videosegment.video.codec.SegmentResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The static edit's bitmap work: each edit param goes to the component that does that edit (segment,
 * stroke, filter, blur, cloud style), or is drawn here (colour matrix); results come back through the
 * callback with the task uid the param carries.
 */
class BmpEditImpl : EditProcessor() {

    override fun processLayer(editParam: LayerEditParam2, callback: (SegmentResult) -> Unit) {
        callback(SegmentResult())
    }

    override fun processStroke(editParam: StrokeEditParam, callback: (Bitmap?, String) -> Unit) {
        ComponentFactory.getInstance().strokeComponent!!.applyEditParam(editParam) { callback(it, editParam.text ?: "") }
    }

    /** Style transform of the picture by the cloud algorithm the action names (its path and service path). */
    override fun processText(editParam: TextEditParam, callback: (Bitmap?, Bitmap?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = CloudAlgoFilter.doFilter(editParam.context, editParam.inputBitmap, editParam.fontPath, null, true, editParam.text)
            withContext(Dispatchers.Main) { callback(result.bitmap, null) }
        }
    }

    override fun processViewOverlay(editParam: ViewEditParam, callback: (Bitmap?, String) -> Unit) {
        val filterComponent = ComponentFactory.getInstance().filterComponent!!
        filterComponent.applyFilter(true, Filter(editParam.context, editParam.title, false), editParam.inputBitmap, editParam.ratio) {
            callback(it, editParam.path ?: "")
        }
    }

    /** The picture through the colour matrix (3x3 on RGB, or a full 4x5), laid with its alpha over the result bitmap when one is given. */
    override fun processColorMatrix(editParam: ColorMatrixEditParam, callback: (Bitmap, String) -> Unit) {
        val input = editParam.inputBitmap
        val m = editParam.matrix
        val colorMatrix = when (m?.size) {
            9 -> ColorMatrix(floatArrayOf(m[0], m[1], m[2], 0f, 0f, m[3], m[4], m[5], 0f, 0f, m[6], m[7], m[8], 0f, 0f, 0f, 0f, 0f, 1f, 0f))
            20 -> ColorMatrix(m)
            else -> ColorMatrix()
        }
        val out = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        editParam.resultBitmap?.let { canvas.drawBitmap(it, null, android.graphics.Rect(0, 0, out.width, out.height), null) }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
            alpha = ((editParam.alpha ?: 1f).coerceIn(0f, 1f) * 255).toInt()
        }
        canvas.drawBitmap(input, 0f, 0f, paint)
        callback(out, editParam.path ?: "")
    }

    /** Segments the picture with the mask colour in level: the mask (also kept as the original mask) and the cut-out picture. */
    override fun processSize(editParam: SizeEditParam, callback: (Bitmap?, Bitmap?, Bitmap?, CloudResult) -> Unit) {
        val segmentComponent = ComponentFactory.getInstance().segmentComponent!!
        segmentComponent.segmentBitmapLeveled(editParam.context, editParam.inputBitmap, editParam.level, editParam.sizeLevel) { mask, segment, _, result ->
            callback(mask, mask?.copy(Bitmap.Config.ARGB_8888, true), segment, result ?: CloudResult(null, false, CloudErrorCode.ERR_INVALID_INTERN_LOGIC))
        }
    }

    /** Blur (bokeh) of the picture in the param's shape and level, the mask keeping the subject sharp. */
    override fun processSplitColor(editParam: BokehEditParam, callback: (Bitmap, String) -> Unit) {
        val blurComponent = ComponentFactory.getInstance().blurComponent!!
        blurComponent.processBokeh(editParam.context, editParam.bokehType, editParam.inputBitmap, editParam.maskBitmap, editParam.level) {
            callback(it, editParam.path ?: "")
        }
    }
}
