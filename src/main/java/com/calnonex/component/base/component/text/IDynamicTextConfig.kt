package com.calnonex.component.base.component.text

import android.graphics.PointF

/** The settings of one dynamic text layer: its text, font, layout and timing. */
interface IDynamicTextConfig {
    var layerId: String?
    var text: String?
    var textColor: String?
    var textFont: String?
    var textFontPath: String?
    var textAlignment: Int
    var textPaintStyle: Int
    var engineTextSize: Float
    var textLineSpacing: Float
    var textLetterSpacing: Float
    var textRotation: Float
    var centerPointF: PointF
    var boxSize: PointF
    var startTime: Long
    var textGroupIndex: String
    var logoGroupIndex: String
    var logoScale: Float
    var logoEnginePath: String?
    /** File of the text's animated effect. */
    var effectPath: String?
    /** True while the text was made or changed in the editor rather than read from a template. */
    var fromEditor: Boolean
}
