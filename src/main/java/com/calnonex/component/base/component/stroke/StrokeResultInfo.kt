/*
 * Carries the chosen stroke settings as nullable fields, with scale defaulting to 1, outer width
 * to 0 and strings to empty.
 */
package com.calnonex.component.base.component.stroke

data class StrokeResultInfo(
    var strokeType: Int?,
    var strokeWidth: Float?,
    var isUseDefaultStroke: Boolean?,
    var strokeRes: String?,
    var strokeResIndex: Int?,
    var strokeScale: Float? = 1f,
    var strokeOutWith: Float? = 0f,
    var strokeOutLine: String? = "",
    var rootPath :String =""
)
