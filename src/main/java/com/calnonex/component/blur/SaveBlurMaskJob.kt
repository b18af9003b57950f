/*
 * Returns the bitmap saved by the component's face detect view, or null when that view is null.
 */
package com.calnonex.component.blur

import android.graphics.Bitmap

class SaveBlurMaskJob(private val scope: BlurComponent) {

    suspend fun run(): Bitmap? {
        return scope.mFaceDetectView?.saveBitmap()
    }
}
