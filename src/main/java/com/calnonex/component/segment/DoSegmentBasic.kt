/*
 * Loads the bitmap into the split view, runs the no-mask job on Dispatchers.Default, and signals
 * the effect callback before and after.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.doSegmentBasic(component: SegmentComponent, sourceBitmap: Bitmap) {
    // Without a split view nothing runs, not even the callbacks.
    val splitView = component.splitView ?: return
    component.effectCallback?.startHandleEffect()
    splitView.setImage(sourceBitmap)
    splitView.setOptionMode(true)
    val job = async(Dispatchers.Default) {
        doSegmentNoMaskJob(splitView, component)
    }
    splitView.postInvalidate()
    job.await()
    component.effectCallback?.finishHandleEffect()
}
