package com.cydelor.plutussdk.util

import android.content.Context
import com.cydelor.common.utils.LogUtil

/**
 * Reads a text file of the app's assets (the built-in ad configurations).
 */
object AssetReader {
    /** The file's text, or an empty string when the asset is missing or unreadable. */
    fun readAsset(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            LogUtil.w("[Plutus]AssetReader", "asset $fileName not read: $e")
            ""
        }
    }
}
