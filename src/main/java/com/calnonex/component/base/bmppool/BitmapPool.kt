/*
 * Singleton that hands out bitmaps from an LRU strategy; getInstance creates the instance and its
 * pool together under a lock.
 */
package com.calnonex.component.base.bmppool

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.bmppool.inter.IBitmapPool
import com.calnonex.component.base.bmppool.strategy.LruBitmapPoolStrategy

/**
 * 位图池工具类
 * 获取位图：getInstance(context).getBitmap(largestSize, largestSize, Bitmap.Config.ARGB_8888)
 */
class BitmapPool private constructor(private val context: Context) {

    var appContext: Context = context.applicationContext

    fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        // pool is a public companion var, so this returns null if pool has been cleared.
        return pool?.get(width, height, config)
    }

    fun recycleBitmap(bitmap: Bitmap) {
        // Recycles the bitmap directly instead of handing it back to pool.
        bitmap.recycle()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BitmapPool? = null
        var pool: IBitmapPool? = null
        /**
         * 20 × 1024 × 1024 = 20,971,520, the size given to the LRU strategy.
         */
        val maxSize = 20 * 1024 * 1024

        fun getInstance(context: Context): BitmapPool {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing callers from both
                // creating an instance and a pool.
                instance ?: BitmapPool(context).also {
                    instance = it
                    pool = LruBitmapPoolStrategy(maxSize)
                }
            }
        }
    }
}
