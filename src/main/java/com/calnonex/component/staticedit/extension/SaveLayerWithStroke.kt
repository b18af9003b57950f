/*
 * Builds the extra bitmap that goes with a layer's engine result. This is a mutable copy of the
 * segment bitmap, or of the cell view's stroke bitmap when no usable segment exists but a stroke
 * path does. A mutable copy of p2 and that extra bitmap are then passed to the component's
 * saveEngineBitmap.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.text.TextUtils
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun saveLayerWithStroke(
    component: StaticEditComponent,
    editParam: LayerEditParam,
    cellView: IStaticCellView,
    p2: Bitmap?,
) {
    // A recycled segment bitmap cannot be copied, so it is treated as absent.
    val isRecycled = editParam.getSegmentBitmap()?.isRecycled == true
    var segmentReady = if (isRecycled) null else editParam.getSegmentBitmap()
    var props = segmentReady?.copy(Bitmap.Config.ARGB_8888, true)

    // Stays null when the condition below fails, so saveEngineBitmap then receives no extra
    // bitmap.
    var finalProps: Bitmap? = null
    // Listed action types that carry split colors or text get no extra bitmap
    if (editParam.getActionType() != ActionType.CARTOON_3D.type
        && editParam.getActionType() != ActionType.TEC_CARTOON_SMOOTH.type
        && editParam.getActionType() != ActionType.TEC_CARTOON_3D.type
        && editParam.getActionType() != ActionType.CLOUDALGO.type
        && editParam.getActionType() != ActionType.GENDER_CHANGE.type
        && editParam.getActionType() != ActionType.AGE_CHANGE.type
        && editParam.getActionType() != ActionType.GAN_STYLE.type
        && editParam.getActionType() != ActionType.FACE_SWAP.type
        && editParam.getActionType() != ActionType.FACE_CARTOON_PIC.type
        || TextUtils.isEmpty(editParam.splitColors) && TextUtils.isEmpty(editParam.textValue)
    ) {
        // For example, a recycled segment with a non-empty strokePath yields a stroke copy. With
        // an empty strokePath, the null props passes through.
        if (props == null && editParam.strokePath.isNotEmpty()) {
            val strokeBmp = cellView.strokeBitmap
            finalProps = strokeBmp?.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            finalProps = props
        }
    }

    p2?.let { bitmap ->
        val bokehBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (bokehBmp != null) {
            component.saveEngineBitmap(bokehBmp, cellView, finalProps)
            // finalProps is recycled once saveEngineBitmap returns. A failed copy of p2 skips both
            // the save and the recycle.
            finalProps?.recycle()
        }
    }
}
