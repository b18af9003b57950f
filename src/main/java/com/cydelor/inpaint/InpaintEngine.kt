/*
 * Wraps a native inpaint routine: initializing the class loads two native libraries, and
 * inpaintBitmaps hands the context, image and mask to native code.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap

class InpaintEngine(private val context: Context) {
    companion object {
        init {
            System.loadLibrary("objectremove")
            System.loadLibrary("Inpaint")
        }
    }

    fun inpaintBitmaps(img: Bitmap?, mask: Bitmap?): Boolean {
        // Null or recycled bitmaps return false without calling native code.
        if (img == null || mask == null || img.isRecycled || mask.isRecycled) return false
        if (context == null) return false
        return inpaint(context, img, mask)
    }

    private external fun inpaint(context: Context, img: Bitmap, mask: Bitmap): Boolean
}
