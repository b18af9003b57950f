/*
 * Bitmap and file helpers for the inpaint feature. They manage an inpaint folder under the app's
 * filesDir and build timestamped PNG paths in it. They decode images subsampled toward the screen
 * size and turned upright by their EXIF rotation, and they delete files or whole folder trees.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.cydelor.common.utils.LogUtil
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException

class InpaintBitmapUtils {

    companion object {
        fun deleteRecursively(file: File?) {
            if (file == null) return
            // For a plain file, this also tries to remove its parent folder, which the platform
            // does only when that folder is then empty.
            if (file.exists() && !file.isDirectory) {
                LogUtil.i("InpaintBitmapUtils", "del file = ${file.path}")
                file.delete()
                file.parentFile?.delete()
            }

            // listFiles returns null for non-directories and missing paths, so those fall through
            // to a single delete; folders are emptied depth-first and then deleted themselves.
            val files = file.listFiles()
            if (files == null) {
                file.delete()
            } else {
                for (subFile in files) {
                    deleteRecursively(subFile)
                }
                file.delete()
            }
        }

        fun getInpaintDir(context: Context): String {
            return "${context.filesDir.absolutePath}/inpaint/"
        }

        fun createThumbPath(context: Context): String {
            val dir = getInpaintDir(context)
            dir?.let {
                val pathFile = File(dir)
                if (!pathFile.exists()) {
                    pathFile.mkdirs()
                }
                // The name joins a fixed prefix with the current time in milliseconds, so calls
                // made in different milliseconds get distinct paths.
                return dir + "thumb_inpaint" + System.currentTimeMillis() + ".png"
            }
            return ""
        }

        /**
         * decode file with scaling
         *
         * @param path file path
         * @return bmp
         */
        fun decodeScaledBitmap(context: Context?, path: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val opts = BitmapFactory.Options()
                // The first pass reads only the dimensions, so no pixel memory is allocated.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, opts)

                val imageWidth = opts.outWidth
                val imageHeight = opts.outHeight
                opts.inSampleSize = 1

                val screenSize = DisplayUtils.getScreenSize(context)
                // The sample size is the longer image side divided by the matching screen side,
                // truncated; a 4000x3000 image on a screen 1080 wide gives 4000/1080 = 3.
                if (imageWidth > imageHeight) {
                    if (imageWidth > screenSize.x) {
                        opts.inSampleSize = imageWidth / screenSize.x
                    }
                } else {
                    if (imageHeight > screenSize.y) {
                        opts.inSampleSize = imageHeight / screenSize.y
                    }
                }

                opts.inJustDecodeBounds = false
                // Asks for a mutable bitmap so the decoded pixels can be changed in place.
                opts.inMutable = true

                bitmap = BitmapFactory.decodeFile(path, opts)

                var rotate = 0
                try {
                    val exif = ExifInterface(path)
                    val orientation = exif.getRotationDegrees()
                    rotate = orientation
                    // If decoding returned null, the !! throws outside the IOException catch, so
                    // the outer catch logs it and null is returned; an EXIF read error keeps the
                    // unrotated bitmap.
                    bitmap = rotateBitmap(bitmap!!, rotate.toFloat())
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                LogUtil.e("InpaintBitmapUtils", e)
            }
            return bitmap
        }

        fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            // Returns a new filtered bitmap; a 90-degree turn swaps its width and height.
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }
}
