package com.cydelor.justshot.template.font

import android.content.Context
import android.graphics.Typeface
import com.calnonex.component.base.component.text.TextFontResolver
import com.calnonex.component.base.utils.FontUtils

/**
 * A null font name yields null from both methods, and FontUtils is never called.
 */
class FontResourceProvider : TextFontResolver {
    override fun mapFontName(fontName: String?): String? {
        return fontName?.let { FontUtils.resolveFontName(it) }
    }

    override fun loadTypeface(context: Context, fontName: String?): Typeface? {
        return fontName?.let { FontUtils.getTypeface(context, it) }
    }
}
