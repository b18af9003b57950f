package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Small bitmap helpers of the edit components: checks, recycling, decoding, scaling, masking.
 */
object BitmapUtils {
    @JvmStatic
    fun isValid(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0

    @JvmStatic
    fun isValidBitmap(bitmap: Bitmap?): Boolean = isValid(bitmap)

    @JvmStatic
    fun isBitmapValid(bitmap: Bitmap?): Boolean = isValid(bitmap)

    /** Recycles each bitmap that is not yet recycled. */
    @JvmStatic
    fun recycle(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { if (it != null && !it.isRecycled) it.recycle() }
    }

    @JvmStatic
    fun recycleBitmap(bitmap: Bitmap?) = recycle(bitmap)

    @JvmStatic
    fun recycleBitmaps(vararg bitmaps: Bitmap?) = recycle(*bitmaps)

    /** Readies a bitmap that is about to be shown, so drawing it first time costs less. */
    @JvmStatic
    fun cacheBitmap(bitmap: Bitmap?) {
        if (isValid(bitmap)) bitmap!!.prepareToDraw()
    }

    /** The picture at path; a mutable ARGB_8888 copy when mutable is true. */
    @JvmStatic
    @JvmOverloads
    fun loadBitmap(context: Context, path: String?, mutable: Boolean = false): Bitmap? {
        val bitmap = BitmapLoader.loadBitmap(context, path) ?: return null
        if (!mutable || bitmap.isMutable) return bitmap
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        bitmap.recycle()
        return copy
    }

    @JvmStatic
    fun decodeBitmap(context: Context, path: String?, mutable: Boolean): Bitmap? =
        loadBitmap(context, path, mutable)

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String?): Boolean = BitmapLoader.saveBitmap(bitmap, path)

    /** A copy of exactly width × height. */
    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap = BitmapLoader.scaleBitmap(bitmap, width, height)

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = scale(bitmap, width, height)

    /** What the view shows, drawn into a new bitmap of its size. */
    @JvmStatic
    fun getViewBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Keeps of target only what the mask covers (DST_IN), drawn in place; returns target. */
    @JvmStatic
    fun getDstInBitmap(target: Bitmap, mask: Bitmap): Bitmap {
        val canvas = Canvas(target)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        if (mask.width == target.width && mask.height == target.height) {
            canvas.drawBitmap(mask, 0f, 0f, paint)
        } else {
            canvas.drawBitmap(mask, null, android.graphics.Rect(0, 0, target.width, target.height), paint)
        }
        return target
    }

    /** MD5 of the bitmap's size and pixels, as lower-case hex. */
    @JvmStatic
    fun getMd5(bitmap: Bitmap): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(ByteBuffer.allocate(8).putInt(bitmap.width).putInt(bitmap.height).array())
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        digest.update(buffer.array())
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
