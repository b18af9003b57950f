/*
 * Translates one font name into another and loads a Typeface for a name within a Context. The
 * loader may return null when no Typeface is produced.
 */
package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Typeface

interface TextFontResolver {

    fun mapFontName(oldName: String): String

    fun loadTypeface(context: Context, fontName: String): Typeface?

}
