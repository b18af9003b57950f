package com.calnonex.component.base.component.static_edit

/**
 * Size of one layer keyed by layerId; width is held in the field named with.
 */
data class LayerRatiosSize(
    val layerId: String,
    val with: Int,
    val height: Int
)
