/*
 * detect makes an even-width RGB_565 copy when needed and runs FaceDetector for up to five faces.
 * Each face's midpoint and eye distance become a bounding Rect; detectFace only forwards to
 * detect. Copies made here are recycled in finally, and the caller's bitmap is never recycled.
 */
package com.lanrovo.facedetect

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.media.FaceDetector
import android.util.Log

/**
 * Finds faces in a bitmap with Android's FaceDetector. A detector failure counts as no face.
 */
object FaceDetectEngine {
    private const val TAG = "FaceDetectEngine"
    private const val MAX_FACES = 5

    @JvmStatic
    fun detect(context: Context?, bitmap: Bitmap?): FaceDetectResult {
        // A bitmap narrower or shorter than 2 pixels is reported as having no face.
        if (bitmap == null || bitmap.isRecycled || bitmap.width < 2 || bitmap.height < 2) {
            return FaceDetectResult(0, null)
        }
        // FaceDetector needs an RGB_565 bitmap of even width.
        val width = bitmap.width and 1.inv()
        val src = if (width != bitmap.width) Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.height) else bitmap
        val rgb565 = if (src.config != Bitmap.Config.RGB_565) src.copy(Bitmap.Config.RGB_565, false) else src
        return try {
            val faces = arrayOfNulls<FaceDetector.Face>(MAX_FACES)
            val count = FaceDetector(width, bitmap.height, MAX_FACES).findFaces(rgb565, faces)
            val rects = ArrayList<Rect>()
            val mid = PointF()
            for (i in 0 until count) {
                val face = faces[i] ?: continue
                face.getMidPoint(mid)
                val half = face.eyesDistance()
                rects.add(
                    Rect(
                        (mid.x - half * 1.5f).toInt().coerceAtLeast(0),
                        (mid.y - half * 1.5f).toInt().coerceAtLeast(0),
                        (mid.x + half * 1.5f).toInt().coerceAtMost(bitmap.width),
                        (mid.y + half * 2f).toInt().coerceAtMost(bitmap.height)
                    )
                )
            }
            // count is the detector's own figure; the list is null when no rectangle was built.
            FaceDetectResult(count, if (rects.isEmpty()) null else rects)
        } catch (t: Throwable) {
            Log.w(TAG, "face detection failed", t)
            FaceDetectResult(0, null)
        } finally {
            // Only bitmaps made by this method are recycled. When the RGB_565 copy was cut from an
            // even-width crop, both are freed, and a shared object is not recycled twice.
            if (rgb565 !== bitmap) rgb565.recycle()
            if (src !== bitmap && src !== rgb565) src.recycle()
        }
    }

    @JvmStatic
    fun detectFace(context: Context?, bitmap: Bitmap?): FaceDetectResult = detect(context, bitmap)
}
