/*
 * Saves the mask bitmap on a background dispatcher and stores it, together with a mutable
 * ARGB_8888 copy of the mask image, on the component.
 */
package com.calnonex.component.blur

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class SaveBlurResultTask(private val scope: BlurComponent) {

    suspend fun run() {
        coroutineScope {
            val maskJob = async(Dispatchers.Default) { SaveBlurMaskJob(scope).run() }
            scope.maskPathBmp = maskJob.await()

            scope.bmpErase = scope.mFaceDetectView?.maskImg?.copy(Bitmap.Config.ARGB_8888,true)
        }

        // This runs only after coroutineScope returns, so the callback on the main thread sees
        // both fields set.
        withContext(Dispatchers.Main) { SaveBlurResultFinish(scope).run() }
    }
}
