/*
 * Hands the source image to the component's view and runs the mask job on Dispatchers.Default. The
 * effect callback's start and finish calls bracket the work.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.doSegmentTask(
    segmentComponent: SegmentComponent,
    originBmp: Bitmap, cacheMaskStr: Bitmap
) {
    // With no view the function returns before startHandleEffect, so neither start nor finish is
    // sent.
    val splitViewLocalTemp = segmentComponent.splitView ?: return
    segmentComponent.effectCallback?.startHandleEffect()

    splitViewLocalTemp.setImage(originBmp)
    splitViewLocalTemp.setOptionMode(true)
    val config = segmentComponent.config

    // Without a config the job is skipped, but finishHandleEffect still follows startHandleEffect.
    // The check also keeps the config!! in doSegmentMaskJob from failing at this point.
    if (config != null) {
        val job = async(Dispatchers.Default) {
            doSegmentMaskJob(splitViewLocalTemp, segmentComponent, cacheMaskStr)
        }
        // postInvalidate runs while the job may still be working, before await suspends this
        // coroutine.
        splitViewLocalTemp.postInvalidate()
        job.await()
    }
    segmentComponent.effectCallback?.finishHandleEffect()

}
