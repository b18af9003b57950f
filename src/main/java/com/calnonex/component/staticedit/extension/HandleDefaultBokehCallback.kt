/*
 * Bokeh result handler in two stages: when it is invoked for the cell's current task with both a
 * blur and a mask bitmap, it starts bokehEdit with the mask and source bitmaps held in the
 * constructor's ObjectRefs, plus a HandleDefaultBokehResultCallback that reports success later. If
 * either incoming bitmap is null, it reports a failed ActionResult carrying the CloudResult to
 * checkAutoActions instead.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent
import kotlin.jvm.internal.Ref


internal class HandleDefaultBokehCallback constructor(
    private val component: StaticEditComponent,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val maskBitmap: Ref.ObjectRef<Bitmap?>,
    private val sourceBitmap: Ref.ObjectRef<Bitmap?>
) : (Bitmap?, Bitmap?, String?, CloudResult?) -> Unit {

    override fun invoke(
        blurBitmap: Bitmap?,
        maskBitmap: Bitmap?,
        uid: String?,
        codeBitmap: CloudResult?
    ) {
        // Ignore results of a task that is no longer the cell's current one
        if (uid != component.getTaskUid(cellView.layerId)) {
            return
        }
        // The incoming bitmaps are only null-checked; bokehEdit gets the bitmaps held in the
        // ObjectRefs, whose elements are read at invocation rather than at construction.
        if (blurBitmap != null && maskBitmap != null) {
            this.maskBitmap.element?.let {
                // This equals the uid already checked, because the check above passed.
                val uid = component.getTaskUid(cellView.layerId)
                component.bokehEdit(
                    uid,
                    cellView,
                    actions,
                    action,
                    it,
                    sourceBitmap.element!!,
                    HandleDefaultBokehResultCallback(
                        component,
                        cellView,
                        actions,
                        action,
                        codeBitmap
                    )
                )
            }
        } else {
            component.checkAutoActions(
                cellView, actions,
                ActionResult(false, action, codeBitmap)
            )
        }
    }
}
