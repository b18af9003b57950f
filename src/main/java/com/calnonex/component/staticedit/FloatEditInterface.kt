package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.FloatSourceType
import com.calnonex.component.base.utils.BitmapLoader
import java.io.File
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface FloatEditInterface : EditComponentBase {

    /** The body cut out of srcMap by maskMap becomes the cell's front (floating) image. */
    fun floatEdit(cellView: IStaticCellView, srcMap: Bitmap, maskMap: Bitmap) {
        val front = BitmapUtils.getDstInBitmap(srcMap.copy(Bitmap.Config.ARGB_8888, true), maskMap)
        CoroutineScope(Dispatchers.IO).launch {
            val path = saveBitmap(front, cellView.rootPath + "float_${cellView.layerId}_${System.currentTimeMillis()}.png")
            withContext(Dispatchers.Main) {
                cellView.frontBitmap = front
                cellView.frontBitmapPath = path
                cellView.displayFloatRes()
            }
        }
    }

    /** A float source chosen for the layer being edited, its pictures found under sourcePath. */
    fun onFloatSource(type: FloatSource, sourcePath: String) {
        runFloatAction(type.copy(aPath = sourcePath), getSavePath(), false)
    }

    /**
     * The float source's first below picture goes under the layer's floating body and its first
     * above picture over it (as the source has them); mirrored when asked.
     */
    fun runFloatAction(source: FloatSource, layerId: String, mirror: Boolean) {
        val cellView = getCellViewViaLayerId(layerId) ?: return
        val front = cellView.frontBitmap ?: cellView.p2Bitmap ?: return
        val out = Bitmap.createBitmap(front.width, front.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val rect = Rect(0, 0, out.width, out.height)
        fun firstPicture(dir: String): Bitmap? = File(source.aPath + dir).listFiles()?.filter { it.isFile }
            ?.minByOrNull { it.name }?.let { BitmapLoader.loadBitmap(cellView.getContext(), it.path) }
        if (source.sourceType != FloatSourceType.ABOVE) firstPicture(source.belowPath)?.let { canvas.drawBitmap(it, null, rect, null) }
        canvas.drawBitmap(front, null, rect, null)
        if (source.sourceType != FloatSourceType.BELOW) firstPicture(source.abovePath)?.let { canvas.drawBitmap(it, null, rect, null) }
        cellView.p2Bitmap = if (mirror) {
            Bitmap.createBitmap(out, 0, 0, out.width, out.height, Matrix().apply { preScale(-1f, 1f) }, false)
        } else out
    }
}
