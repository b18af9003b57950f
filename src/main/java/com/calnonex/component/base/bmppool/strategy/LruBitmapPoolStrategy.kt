/*
 * Byte-bounded pool that keeps mutable bitmaps in a LinkedHashMap from bitmap to a size-and-config
 * key, in the order they were put. put adds a bitmap and then evicts and recycles the oldest
 * entries until the total fits maxSize; get takes the first pooled bitmap whose key matches. Every
 * public call is synchronized on the instance, and currentSize always equals the sum of
 * allocationByteCount over the pooled bitmaps.
 */
package com.calnonex.component.base.bmppool.strategy

import android.graphics.Bitmap
import android.graphics.Color
import com.calnonex.component.base.bmppool.inter.IBitmapPool

/**
 * Keeps up to [maxSize] bytes of bitmaps, keyed by width, height and config; the least recently
 * put bitmap is recycled first when the pool is full.
 */
class LruBitmapPoolStrategy(private val maxSize: Int) : IBitmapPool {
    private val entries = LinkedHashMap<Bitmap, String>()
    private var currentSize = 0L

    /**
     * For example, 100, 200 and ARGB_8888 give the key "100 x 200 ARGB_8888".
     */
    private fun key(width: Int, height: Int, config: Bitmap.Config?) = "$width x $height $config"

    @Synchronized
    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        val wanted = key(width, height, config)
        val iterator = entries.entries.iterator()
        // A linear scan, so the oldest matching bitmap is handed out first.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value == wanted) {
                iterator.remove()
                val bitmap = entry.key
                // Subtracted before handing the bitmap out, so currentSize counts only what the
                // pool still holds.
                currentSize -= bitmap.allocationByteCount
                bitmap.eraseColor(Color.TRANSPARENT)
                return bitmap
            }
        }
        return null
    }

    @Synchronized
    override fun put(bitmap: Bitmap): Boolean {
        if (bitmap.isRecycled || !bitmap.isMutable || bitmap.allocationByteCount > maxSize) {
            return false
        }
        // A bitmap already pooled is neither counted twice nor moved to the newest position.
        if (entries.containsKey(bitmap)) return true
        entries[bitmap] = key(bitmap.width, bitmap.height, bitmap.config)
        currentSize += bitmap.allocationByteCount
        // Example with maxSize 1000 and pooled 600 then 300: putting 400 makes 1300, the 600 is
        // evicted, leaving 700. The new bitmap is never evicted here, because put already rejected
        // any bitmap larger than maxSize.
        trimTo(maxSize.toLong())
        return true
    }

    /**
     * Trimming to zero removes and recycles every pooled bitmap.
     */
    @Synchronized
    override fun clear() = trimTo(0)

    private fun trimTo(size: Long) {
        val iterator = entries.keys.iterator()
        while (currentSize > size && iterator.hasNext()) {
            val oldest = iterator.next()
            iterator.remove()
            currentSize -= oldest.allocationByteCount
            // Evicted bitmaps are recycled, so a caller must not draw a bitmap once put has
            // accepted it.
            oldest.recycle()
        }
    }
}
