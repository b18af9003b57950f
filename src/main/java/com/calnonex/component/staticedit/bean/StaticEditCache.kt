package com.calnonex.component.staticedit.bean

import android.graphics.Bitmap

/** Layer pictures kept between steps of a static edit, by layer id; an edit screen clears it when it closes. */
class StaticEditCache private constructor() {
    private val bitmaps = HashMap<String, Bitmap>()

    fun clear() {
        synchronized(bitmaps) {
            bitmaps.clear()
        }
    }

    companion object {
        private val instance = StaticEditCache()

        fun getInstance(): StaticEditCache = instance
    }
}
