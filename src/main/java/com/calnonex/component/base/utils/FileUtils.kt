package com.calnonex.component.base.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream

/** Reads template files and copies resources into the cache. */
object FileUtils {
    /** The text of an asset file, or null when the asset is missing. */
    @JvmStatic
    fun readAsset(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        null
    }

    /**
     * The text of a template JSON file: an album template's under the app's files folder, any
     * other from the assets; an absolute path is read as it is.
     */
    @JvmStatic
    @JvmOverloads
    fun readJson(context: Context, path: String, isAlbum: Boolean = false): String? {
        val file = File(path)
        if (file.isAbsolute) return if (file.isFile) file.readText() else null
        if (isAlbum) {
            val local = File(context.filesDir, path)
            return if (local.isFile) local.readText() else null
        }
        return readAsset(context, path)
    }

    /** A new path in the cache folder for a file with the given extension. */
    @JvmStatic
    fun getCacheFilePath(context: Context, ext: String, stamp: Long): String {
        val suffix = if (ext.isEmpty() || ext.startsWith(".")) ext else ".$ext"
        return File(context.cacheDir, "$stamp$suffix").absolutePath
    }

    /** Copies a file, content URI or asset ("asset:///name" or a relative name) to dst. */
    @JvmStatic
    fun copyFile(context: Context, src: String, dst: String): Boolean {
        return try {
            val input: InputStream = when {
                src.startsWith("content://") || src.startsWith("file://") ->
                    context.contentResolver.openInputStream(Uri.parse(src)) ?: return false
                src.startsWith("asset:///") -> context.assets.open(src.removePrefix("asset:///"))
                File(src).isFile -> File(src).inputStream()
                else -> context.assets.open(src)
            }
            val out = File(dst)
            out.parentFile?.mkdirs()
            input.use { i -> out.outputStream().use { o -> i.copyTo(o) } }
            true
        } catch (e: Exception) {
            false
        }
    }
}
