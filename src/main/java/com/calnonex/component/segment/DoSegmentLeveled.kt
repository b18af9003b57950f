/*
 * Follows the same flow as the basic segment path, but the background job also gets the size level
 * and source bitmap so it can count segments before blurring.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.doSegmentLeveled(
    component: SegmentComponent,
    sourceBitmap: Bitmap,
    sizeLevel: KSizeLevel
) {

    val splitView = component.splitView ?: return
    component.effectCallback?.startHandleEffect()
    splitView.setImage(sourceBitmap)
    splitView.setOptionMode(true)
    val job = async(Dispatchers.Default) {
        doSegmentLeveledJob(splitView,component,sizeLevel,sourceBitmap)
    }
    splitView.postInvalidate()
    job.await()
    // Finish fires only after the job returns.
    component.effectCallback?.finishHandleEffect()
}
