package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calnonex.component.base.utils.BitmapLoader

/** Decodes a layer's resource picture: a file or URI, else an asset of the same name. */
object ResDecoderUtil {
    fun loadBitmap(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        BitmapLoader.loadBitmap(context, path)?.let { return it }
        return try {
            context.assets.open(path.removePrefix("asset:///")).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
