/*
 * FontUtils resolves font names into file paths, asset paths or Typefaces. When the companion is
 * first used, its init block asks the resource component for local and remote font resources. From
 * these it records the names of .otf fonts in fontNameList. isOtfFont matches names against that
 * list to choose the .otf or .ttf suffix for every lookup. A name that contains a path separator
 * is used as a path directly. Any other name passes through fontAliasMap and is looked up in local
 * resources first, then in remote resources.
 */
package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Typeface
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import java.io.File

class FontUtils {

    companion object {
        private val fontAliasMap = hashMapOf<String, String>()

        private val ttfSuffix = ".ttf"
        private val otfSuffix = ".otf"

        private val fontNameList: MutableList<String> = arrayListOf()

        /**
         * This runs once, on first access to the companion, and throws at class initialisation if
         * resComponent is null. Local names come from the English part of resShowName. Remote
         * names are file names without their extension. A name is added only once.
         */
        init {
            val resComponent = ComponentFactory.instance().resComponent!!
            val remoteOtfList = resComponent.getRemoteResGroupList(ResType.FONT.id)
            val localFontList = resComponent.getLocalResourceList(ResType.FONT.id)

            for (font in localFontList) {
                // A local font with a null path throws here and aborts initialisation.
                val path = font.path!!
                if (path.endsWith(otfSuffix)) {
                    val fontName = NameUtils.extractEnglishName(font.resShowName)
                    if (!fontNameList.contains(fontName)) {
                        fontNameList.add(fontName)
                    }
                }
            }
            remoteOtfList?.forEach {
                if (it.endsWith(otfSuffix)) {
                    val fontName = it.substringBeforeLast(".")
                    if (!fontNameList.contains(fontName)) {
                        fontNameList.add(fontName)
                    }
                }
            }
        }

        fun getTtfSuffix() = ttfSuffix

        fun getOtfSuffix() = otfSuffix

        fun getFontNameList(): List<String> = fontNameList

        fun resolveFontName(fontName: String): String = fontAliasMap[fontName] ?: fontName

        /**
         * A bare name such as "Roboto" that matches no .otf entry is looked up as "Roboto.ttf"
         * locally, then remotely. The method returns null when neither lookup finds it or when an
         * exception is thrown.
         */
        fun getFontPath(context: Context, fontName: String?): String? {
            if (fontName == null) return null
            val suffix = if (isOtfFont(fontName)) otfSuffix else ttfSuffix
            try {
                var tempName: String? = fontName
                return if (tempName!!.contains(File.separator)) {
                    tempName
                } else {
                    if (fontAliasMap.containsKey(tempName)) {
                        tempName = fontAliasMap[tempName]
                    }
                    val resComponent = ComponentFactory.instance().resComponent!!
                    var fontPath = resComponent.getLocalResPath(context, ResType.FONT.id, "$tempName$suffix")
                        ?: resComponent.getRemoteResPath(context, ResType.FONT.id, "$tempName$suffix")
                    fontPath
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Unlike getFontPath, this does no resource lookup: it only builds the relative path
         * "font/<name><suffix>". For example, "Arial" gives "font/Arial.ttf" unless it contains an
         * .otf name.
         */
        fun getFontAssetPath(targetFontName: String): String {
            val suffix: String
            var fontName = targetFontName

            if (fontAliasMap.containsKey(fontName)) {
                fontName = fontAliasMap[targetFontName] ?: "Arial"
            }
            suffix = if (isOtfFont(fontName)) otfSuffix else ttfSuffix
            val fontPath = "font/$fontName$suffix"
            return if (fontName.contains(File.separator)) {
                fontName
            } else {
                fontPath
            }
        }

        /**
         * The name is resolved the same way as in getFontPath, then loaded with
         * Typeface.createFromFile. A file that cannot be read throws, is caught, and gives null.
         */
        fun createTypeface(context: Context, fontName: String?): Typeface? {
            if (fontName == null) return null
            try {
                val suffix = if (isOtfFont(fontName)) otfSuffix else ttfSuffix
                var tempName: String? = fontName
                return if (tempName!!.contains(File.separator)) {
                    Typeface.createFromFile(tempName)
                } else {
                    if (fontAliasMap.containsKey(tempName)) {
                        tempName = fontAliasMap[tempName]
                    }
                    val resComponent = ComponentFactory.instance().resComponent!!
                    var fontPath = resComponent.getLocalResPath(context, ResType.FONT.id, "$tempName$suffix")
                        ?: resComponent.getRemoteResPath(context, ResType.FONT.id, "$tempName$suffix")
                    if (fontPath != null) {
                        Typeface.createFromFile(fontPath)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * The match is by substring, so "MyFontBold" counts as .otf when "MyFont" is in the list.
         */
        public fun isOtfFont(fontName: String): Boolean {
            getFontNameList().forEach {
                if (fontName.contains(it)) {
                    return true
                }
            }
            return false
        }
    }
}
