/*
 * Sets cloud use, then starts a smooth blur with a segment count, or with zero when the level is
 * NONE.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap
import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.utils.NetworkUtils

internal fun doSegmentLeveledJob(
    splitView: SpliteView,
    component: SegmentComponent,
    sizeLevel: KSizeLevel,
    sourceBitmap: Bitmap
) {
    // Cloud is requested only when it is enabled and a network is available; config must be
    // non-null here.
    splitView.setUseCloud(component.useCloud && NetworkUtils.isNetworkAvailable(component.config!!.context))
    if (sizeLevel != KSizeLevel.NONE) {
        component.pendingTaskCount = component.countSegments(sourceBitmap, sizeLevel)
        splitView.doSmoothBlur(2, component.pendingTaskCount)
    } else {
        splitView.doSmoothBlur(2, 0)
    }
}
