/*
 * Contract for a component that provides text support. It hands out a bitmap factory, a settable
 * font resolver and a default string, and it builds text elements and configs. A config is made by
 * createTextConfig from an optional layer, optional text and a centre point, and it can be given
 * to addTextElement to get an element placed in a ViewGroup. Elements are also attached with
 * addTextView and detached with removeTextView, and several getters and builders may return null.
 */
package com.calnonex.component.base.component.text

import android.content.Context
import android.view.ViewGroup
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.component.static_edit.icellview.ILayer

interface TextComponent : BaseComponent {


    /**
     * 文字是否有效
     */
    fun isTextEnabled(): Boolean

    fun getTextBitmapFactory(): TextBitmapFactory?

    fun getTextFontResolver(): TextFontResolver?

    fun setTextFontResolver(textFontResolver: TextFontResolver?)

    fun getDefaultText(): String

    fun createTextElement(context: Context): TextElement?

    fun createTextConfig(
        context: Context,
        layer: ILayer?,
        text: String?,
        centerX: Float,
        centerY: Float
    ): IDynamicTextConfig

    fun addTextView(parent: ViewGroup, view: TextElement)

    fun addTextElement(parent: ViewGroup, config: IDynamicTextConfig): TextElement?

    fun removeTextView(parent: ViewGroup, view: TextElement)
}
