package com.calnonex.component.base.component.static_edit

/** Whether a float resource has pictures below the layer, above it, or both. */
enum class FloatSourceType { BELOW, ABOVE, BOTH }
