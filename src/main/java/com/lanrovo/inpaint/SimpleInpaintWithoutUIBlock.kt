/*
 * Runs the engine on the image and mask in the caller's context, then switches to the main
 * dispatcher to pass the same image object to the callback.
 */
package com.lanrovo.inpaint

import android.graphics.Bitmap
import com.cydelor.inpaint.InpaintEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun simpleInpaintWithoutUIBlock(
    e: InpaintEngine, image: Bitmap, mask: Bitmap, block: (Bitmap) -> Unit
) {
    e.inpaintBitmaps(image, mask)
    withContext(Dispatchers.Main) {
        simpleInpaintResultBlock(block, image)
    }
}
