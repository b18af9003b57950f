package com.calnonex.component.base

/**
 * Names the layer that became selected, and its cell view type (a CellTypeEnum viewType).
 */
data class LayerData(val id: String, val type: String = "")
