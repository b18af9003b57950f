package com.calnonex.component.base.bmppool.inter

import android.graphics.Bitmap

/**
 * A pool of reusable bitmaps.
 */
interface IBitmapPool {
    /** A pooled bitmap of exactly this size and config, cleared; null when none is pooled. */
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap?

    /** Hands a bitmap back to the pool; returns false when it was not taken (and may be recycled). */
    fun put(bitmap: Bitmap): Boolean

    fun clear()
}
