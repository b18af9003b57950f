/*
 * Adapts the text component's font lookup to FontUtils, passing both font-name mapping and
 * typeface loading straight through with no logic of its own.
 */
package com.cydelor.justshot.template.font

import android.content.Context
import android.graphics.Typeface
import com.calnonex.component.base.component.text.TextFontResolver
import com.calnonex.component.base.utils.FontUtils

class FontResourceProvider : TextFontResolver {
    override fun mapFontName(fontName: String): String {
        return FontUtils.resolveFontName(fontName)
    }

    override fun loadTypeface(context: Context, fontName: String): Typeface? {
        return FontUtils.createTypeface(context, fontName)
    }
}
