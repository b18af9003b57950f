/*
 * Implements TextComponent by holding a TextFontResolver and a TextBitmapFactory and handing them
 * back on request, while element creation yields null and the add and remove calls leave the
 * container untouched. Only the font resolver can be replaced after construction; the bitmap
 * factory stays whatever the constructor received, null by default.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextBitmapFactory
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.component.text.TextElement
import com.calnonex.component.base.component.text.TextFontResolver

class EmptyTextComponent(
    private var textParam: TextFontResolver? = null,
    private var textStyle: TextBitmapFactory? = null
) : TextComponent {
    /**
     * Overwrites whatever the constructor supplied; passing null clears it, and
     * getTextFontResolver then returns null.
     */
    override fun setTextFontResolver(textFontResolver: TextFontResolver?) {
        textParam = textFontResolver
    }

    override fun getTextFontResolver(): TextFontResolver? {
        return textParam
    }

    override fun getTextBitmapFactory(): TextBitmapFactory? {
        return textStyle
    }

    override fun createTextConfig(
        context: Context,
        layer: ILayer?,
        text: String?,
        positionX: Float,
        positionY: Float
    ): IDynamicTextConfig {
        TODO("Not yet implemented")
    }

    /**
     * Always null whatever the context, so callers must handle a missing element.
     */
    override fun createTextElement(context: Context): TextElement? {
        return null
    }

    override fun getDefaultText(): String {
        TODO("Not yet implemented")
    }

    override fun isTextEnabled(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * The config is not read and nothing is added to the container, so the result is always null.
     */
    override fun addTextElement(
        container: ViewGroup,
        config: IDynamicTextConfig
    ): TextElement? {
        return null
    }

    /**
     * Neither argument is read, so the container's children stay as they were.
     */
    override fun addTextView(
        container: ViewGroup,
        textView: TextElement
    ) {
    }

    override fun removeTextView(
        container: ViewGroup,
        textView: TextElement
    ) {
    }

}
