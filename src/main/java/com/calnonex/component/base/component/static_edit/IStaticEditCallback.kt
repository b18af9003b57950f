package com.calnonex.component.base.component.static_edit

/** Events of the static edit view that the screen hosting it handles. */
interface IStaticEditCallback {
    fun conditionReady()
    fun startHandleEffect()
    fun finishHandleEffect()
    fun clickEmptyCellToAddImg(layerId: String)
    fun deleteCellImg(layerId: String)
    fun editAbleMediaLayerClicked(layerId: String)
    fun finisSwapLayers(dragId: String, targetId: String)
}
