/*
 * Stores one image segmentation outcome and, when invoked, hands the mask, the source bitmap, the
 * action, task uid and cloud result to finishBlock in that order.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction
import kotlin.jvm.internal.Ref

//普通图片分割的结果
internal class LayerDefaultSegmentCallback(
    private val finishBlock: (
        Bitmap, Bitmap, IAction, String?,
        CloudResult?
    ) -> Unit,
    private val maskBitmap: Bitmap,
    private val sourceBitmap: Ref.ObjectRef<Bitmap>,
    private val action: IAction,
    private val taskUid: String?,
    private val result: CloudResult?
) : () -> Unit {
    override fun invoke() {
        // sourceBitmap.element is read at call time, so a bitmap placed in the shared Ref after
        // construction is what gets passed on.
        finishBlock(
            maskBitmap,
            sourceBitmap.element,
            action,
            taskUid,
            result
        )
    }
}
