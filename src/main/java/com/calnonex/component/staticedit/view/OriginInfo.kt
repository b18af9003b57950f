/*
 * Immutable value holding a view's starting X/Y translation and scale.
 */
package com.calnonex.component.staticedit.view

data class OriginInfo(
    val originViewTranslateX: Float,
    val originViewTranslateY: Float,
    val originViewScale: Float
)
