package com.calnonex.component.base.utils

import android.content.Context
import java.io.File

/** Reads, writes and clears files of the edit components. */
object FileUtil {
    /** The text of the file at path, or null when there is none. */
    @JvmStatic
    fun readFile(context: Context, path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val file = if (File(path).isAbsolute) File(path) else File(context.filesDir, path)
        return if (file.isFile) file.readText() else null
    }

    /** Writes text to path, making its folders; true when written. */
    @JvmStatic
    fun writeFile(text: String?, path: String?): Boolean {
        if (text == null || path.isNullOrEmpty()) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.writeText(text)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Deletes what the folder holds, keeping the folder itself. */
    @JvmStatic
    fun clearDir(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
