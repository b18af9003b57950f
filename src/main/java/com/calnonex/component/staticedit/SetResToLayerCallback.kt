/*
 * Counts completed image assignments and copies each layer's local target image path into its edit
 * parameters. Once the count reaches the number of image paths, the finish block runs.
 */
package com.calnonex.component.staticedit

import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlin.jvm.internal.Ref

internal class SetResToLayerCallback(
    private val count: Ref.IntRef,
    private val component: StaticEditComponent,
    private val cellViews: List<IStaticCellView>,
    private val index: Int,
    private val imgPaths: List<Pair<String, String>>,
    private val finishBlock: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The counter is shared by reference across callbacks, so whichever call completes last
        // triggers finishBlock; with two imgPaths, the second call fires it.
        count.element++
        val editParam = component.paramCenter.getEditParam(cellViews[index].layerId)
        // A missing local target path is stored as an empty string.
        editParam.inputBmpPath = cellViews[index].staticElement.localImageTargetPath ?: ""
        component.paramCenter.setEditParam(cellViews[index].layerId, editParam)

        // Model cell views also update every image-type child layer; other view types skip this
        // step.
        val modelCellView = cellViews[index] as? StaticModelCellView
        modelCellView?.imgTypeLayerViews?.forEach { layerModel ->
            val bokehEditParams = component.paramCenter.getEditParam(layerModel.layerId)
            bokehEditParams.inputBmpPath = layerModel.staticElement.localImageTargetPath ?: ""
            LogUtil.logDebug("setBitmapToLayerinputBmpPath", bokehEditParams.inputBmpPath)
            component.paramCenter.setEditParam(layerModel.layerId, bokehEditParams)
        }
        // Equality means calls beyond imgPaths.size never fire the block again.
        if (count.element == imgPaths.size) {
            finishBlock()
        }
    }
}
