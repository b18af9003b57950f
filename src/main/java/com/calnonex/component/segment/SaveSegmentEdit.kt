/*
 * Reads the result, mask and original mask concurrently on Dispatchers.Default, stores them on the
 * component, then releases the effect callback.
 */
package com.calnonex.component.segment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.saveSegmentEdit(component: SegmentComponent) {
    val bitmapTask = async(Dispatchers.Default) { saveResult(component) }
    val roiTask = async(Dispatchers.Default) { saveMask(component) }
    val tempTask = async(Dispatchers.Default) { saveOrgMask(component) }

    component.cachedBitmap = bitmapTask.await()
    component.roiBitmap = roiTask.await()
    component.tempBitmap = tempTask.await()
    // Release comes after all three awaits, so no read is still running.
    component.effectCallback?.release()
}
