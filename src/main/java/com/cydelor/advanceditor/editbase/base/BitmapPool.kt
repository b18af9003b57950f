/*
 * Reuses ARGB_8888 bitmaps of matching size to cut allocations, but only on the main thread; on
 * other threads obtain creates fresh bitmaps and release recycles at once. release keeps the pool
 * to at most two bitmaps, and obtain removes an exact width and height match from it. A counter
 * rises on each miss and falls on each hit, and once it passes 3 the whole pool is recycled.
 */
package com.cydelor.advanceditor.editbase.base

import android.graphics.Bitmap
import android.os.Looper
import com.cydelor.common.utils.LogUtil
import java.util.LinkedList

object BitmapPool {

    private var count = 0

    private val pool: LinkedList<Bitmap> = LinkedList()

    private fun log(msg: String) {
        LogUtil.debug("BitmapBackup", msg)
    }

    private fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    fun clearAll() {
        // Off the main thread this does nothing, leaving both the pool and the counter untouched.
        if (!isMainThread()) {
            return
        }

        log("Clear All.")
        count = 0
        pool.forEach {
            it.recycle()
        }
        pool.clear()
    }

    fun obtain(width: Int, height: Int): Bitmap {
        return obtain(width, height, Bitmap.Config.ARGB_8888)
    }

    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return if (config != Bitmap.Config.ARGB_8888) {
            log("Get.NOT ARGB_8888 format!")
            Bitmap.createBitmap(width, height, config)
        } else {
            // Pooling is only done on the main thread
            if (!isMainThread()) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } else {
                log("To found $width * $height")
                var target: Bitmap? = null
                // The loop does not stop at the first hit, so the last matching bitmap in the pool
                // is the one chosen.
                for (candidate in pool) {
                    if (candidate.width == width && candidate.height == height) {
                        target = candidate
                    }
                }

                log("One bitmap found? ${target != null}, $count")
                if (target == null) {
                    count++
                    if (count > 3) {
                        clearAll()
                    }
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                } else {
                    count--
                    pool.remove(target)
                    log("Bitmap Re-used!")
                    target
                }
            }
        }
    }

    fun release(bitmap: Bitmap?) {
        if (!isMainThread()) {
            bitmap?.recycle()
            return
        }

        // A null or already recycled bitmap is ignored.
        val recyclable = if (bitmap?.isRecycled == true) {
            null
        } else {
            bitmap
        }
        recyclable?.let {
            log("To put ${recyclable.width} * ${recyclable.height}")
            if (it.config != Bitmap.Config.ARGB_8888) {
                log("Put.NOT ARGB_8888 format!")
                it.recycle()
            } else {
                // Older entries are recycled from the front until one remains, so after the add
                // the pool holds at most two.
                if (pool.size > 1) {
                    do {
                        pool.pollFirst()?.recycle()
                        log("One bitmap recycled!")
                    } while (pool.size > 1)
                }
                log("New bitmap added!")
                pool.add(it)
            }
        }
    }
}
