/*
 * Collects text, font, colour and style settings for a text edit as public fields; strings default
 * to empty and flags to false.
 */
package com.calnonex.component.base.component.edit.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.ComponentConstants

class TextEditParam(val inputBitmap: Bitmap,
                    val context: Context,
                    path: String?,
                    layerId: String) {

    var fontName = ""
    var fontPath = ""
    var fontFamily = ""
    var textColor = ""
    var strokeColor = ""
    var shadowColor = ""
    var bold = false
    var italic = false
    /**
     * backgroundColor is a val, so unlike the other colour fields it stays empty and cannot be
     * reassigned.
     */
    val backgroundColor=""
    var alignment = ""
    /**
     * Shares DEFAULT_SIZE with SizeEditParam.level.
     */
    var fontSize = ComponentConstants.DEFAULT_SIZE
    var text = ""
    var hint = ""
    var label = ""
    var underline = false

    /**
     * style is the only nullable setting and starts as null.
     */
    var style: String? = null

    fun applyVisibility(visibility: Boolean) {
    }

    fun applyOptionalFlag(plus: Boolean?) {
    }

    fun applyTitle(title: String) {
    }

    fun applyEnabled(b: Boolean) {
    }

    fun applyCaption(caption: String) {
    }

}
