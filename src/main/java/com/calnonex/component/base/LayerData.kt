package com.calnonex.component.base

/**
 * Names the layer that became selected.
 */
data class LayerData(val id: String)
