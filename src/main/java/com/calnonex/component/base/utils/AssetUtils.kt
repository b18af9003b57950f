package com.calnonex.component.base.utils

import android.content.Context
import java.io.IOException

/** Reads files packed in the app's assets. */
object AssetUtils {
    /** The whole asset as UTF-8 text, or "" when it can't be read. */
    @JvmStatic
    fun readAssetText(context: Context, path: String): String {
        return try {
            context.assets.open(path).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            ""
        }
    }
}
