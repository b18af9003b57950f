/*
 * Immutable value holder with a path and four Float settings; equality compares all five.
 */
package com.calnonex.component.base.component.edit

data class SplitColorEditParam(
    val path: String,
    val strength: Float,
    val scAngle: Float,
    val scColor: Float,
    val scSpread: Float,
)
