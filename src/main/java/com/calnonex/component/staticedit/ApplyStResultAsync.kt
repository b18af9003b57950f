package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.StResultParam
import com.calnonex.component.staticedit.extension.toActionType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs applySTResult on the calling thread, then calls finishBlock only when it is non-null.
 */
private fun STEditInterface.applyStResultAsync(
    layerId: String,
    stBmp: Bitmap,
    stName: IAction,
    stP2_1Path: String?,
    actionType: ActionType,
    stResultParam: StResultParam,
    finishBlock: (() -> Unit)?,
) {
    applySTResult(layerId, stBmp, stName, stP2_1Path ?: "", actionType, stResultParam)
    finishBlock?.invoke()
}

/**
 * Saves an ST result: the result goes to the layer's P1 cache file and, for a masked result, the
 * unmasked picture and its mask go beside it (combination mode); then the result is applied to the
 * layer on the main thread. With postBg false nothing is written to disk.
 */
internal suspend fun launchSaveTask(
    stName: IAction,
    postBg: Boolean,
    st: STEditInterface,
    layerId: String,
    sourceBmp: Bitmap,
    stBmp: Bitmap,
    p1Bmp: Bitmap?,
    artBmp: Bitmap?,
    finishBlock: (() -> Unit)?,
) {
    val actionType = stName.toActionType() ?: ActionType.STYLE_TRANSFORM
    val editParam = st.paramCenter.getLayerEditParam(layerId)
    val resultParam = StResultParam()
    if (postBg) {
        val templateId = st.getConfig()?.templateId ?: ""
        resultParam.resultPath = st.saveStP2PathJob(stBmp, st.save1PPath1(templateId, layerId, sourceBmp, stName.path))
        if (p1Bmp != null && artBmp != null) {
            val sourcePath = Ref.ObjectRef<String?>().apply { element = st.save1PPath8(templateId, layerId, sourceBmp, stName.path) }
            val maskPath = Ref.ObjectRef<String?>().apply { element = st.save1PPath9(templateId, layerId, sourceBmp, stName.path) }
            editParam.setCombinationBgPath(st.saveStSourceBmpJob(p1Bmp, sourcePath) ?: "")
            resultParam.maskPath = st.saveStMaskBmpJob(artBmp, maskPath)
            editParam.setCombinationMaskPath(resultParam.maskPath ?: "")
            editParam.setCombinationMode(true)
        }
    }
    withContext(Dispatchers.Main) {
        st.applyStResultAsync(layerId, stBmp, stName, resultParam.resultPath, actionType, resultParam, finishBlock)
    }
}
