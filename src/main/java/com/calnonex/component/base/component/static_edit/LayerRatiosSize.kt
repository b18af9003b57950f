package com.calnonex.component.base.component.static_edit

/**
 * Position and size of one layer keyed by layerId, as ratios of the template canvas.
 */
data class LayerRatiosSize(val layerId: String) {
    var width: Float = 0f
    var height: Float = 0f
    var x: Float = 0f
    var y: Float = 0f
    var type: String? = null
}
