/*
 * Two callbacks finish an ST run. SaveStResultCallback takes the raw result and an optional mask
 * and drops them if the layer's task uid has changed since. Otherwise it cuts the result with the
 * mask, stores it in the layer's edit parameters and hands it to saveSTResultAsync.
 * SaveSTResultCallback runs afterwards and, for any action other than a style transform, saves the
 * layer's auto-edit parameters before finishing.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.extension.saveAutoEditParam
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class SaveStResultCallback(
    private val taskUid: String?,
    private val layId: String,
    private val finishBlock: (String?) -> Unit,
    private val editParam: LayerEditParam,
    private val stEditInterface: STEditInterface,
    private val sourceBmp: Bitmap,
    private val action: IAction
) : (Bitmap?, Bitmap?) -> Unit {

    override fun invoke(stBmpOri: Bitmap?, stBmpNew: Bitmap?) {
        LogUtil.d("edit_param", "save ST result")
        // A null result returns at once, without recycling the mask or calling finishBlock.
        stBmpOri ?: return
        // A newer task was started for this layer: drop this result
        if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)) {
            // Both bitmaps are freed here, and finishBlock still receives this callback's uid.
            BitmapUtils.recycle(stBmpOri)
            if (stBmpNew != null) {
                BitmapUtils.recycle(stBmpNew)
            }
            finishBlock(taskUid)
        } else {
            // The copy is mutable and separate from stBmpOri, which is recycled right after.
            val stBmp = stBmpOri.copy(Bitmap.Config.ARGB_8888, true)
            BitmapUtils.recycle(stBmpOri)

            val stBmpSource: Bitmap

            if (stBmpNew != null) {
                stBmpSource = stBmpNew.copy(Bitmap.Config.ARGB_8888, true)
                BitmapUtils.recycle(stBmpNew)

                // Keep the result only where the mask is opaque
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                val resultBitmap = Bitmap.createBitmap(stBmp.width, stBmp.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(resultBitmap)
                canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                canvas.drawBitmap(stBmp, 0f, 0f, paint)
                // DST_IN keeps the result scaled by the mask's alpha. A result pixel of alpha 255
                // under mask alpha 128 ends near 128, and mask alpha 0 clears it.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                canvas.drawBitmap(stBmpSource, 0f, 0f, paint)

                editParam.setResultBitmap(resultBitmap)

                // The masked result, the unmasked copy and the mask copy are all passed on, with a
                // lambda that reports this task's uid.
                stEditInterface.saveSTResultAsync(
                    layId,
                    resultBitmap,
                    stBmp,
                    stBmpSource,
                    sourceBmp,
                    action,
                ) { finishBlock(taskUid) }
            } else {
                // Without a mask the copied result is used unchanged, and null is passed for both
                // extra bitmaps.
                stBmpSource = stBmp

                editParam.setResultBitmap(stBmpSource)

                stEditInterface.saveSTResultAsync(
                    layId,
                    stBmpSource,
                    null,
                    null,
                    sourceBmp,
                    action,
                ) { finishBlock(taskUid) }
            }
        }
    }

}

internal class SaveSTResultCallback(private val iAction: IAction,
                               private val finishBlock: (() -> Unit)?, private val component: StaticEditComponent, private val layerId: String) : () -> Unit {
    override fun invoke() {
        val type = iAction!!.toActionType()
        // toActionType can give null, which does not equal STYLE_TRANSFORM and so takes the
        // auto-edit path.
        if (type == ActionType.STYLE_TRANSFORM) {
            finishBlock?.invoke()
        } else {
            val cellView = component!!.getCellViewViaLayerId(layerId)
            if (cellView != null) {
                // The save runs on IO and is awaited, so finishBlock runs only after it completes.
                component!!.scope.launch {
                    async(Dispatchers.IO) {
                        component.saveAutoEditParam(cellView.layerId)
                    }.await()
                    finishBlock?.invoke()
                }
            } else {
                // When the layer has no cell view, nothing is saved.
                finishBlock?.invoke()
            }
        }
    }
}
