package com.cydelor.ai.compressor

import android.content.Context
import java.io.File

/** A copy of the image in the app's cache folder, which the compression steps then rewrite. */
internal fun cacheFile(context: Context, imageFile: File): File {
    val dir = File(context.cacheDir, "compressor").apply { mkdirs() }
    val copy = File(dir, "${System.nanoTime()}_${imageFile.name}")
    return imageFile.copyTo(copy, overwrite = true)
}
