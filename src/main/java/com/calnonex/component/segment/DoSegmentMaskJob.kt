/*
 * Runs one segmentation pass on the given view and then sets the cached mask bitmap on it. The
 * cloud flag is true only when the component allows cloud use and ConfigStore reports cloud as
 * available.
 */
package com.calnonex.component.segment

import android.graphics.Bitmap
import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.utils.ConfigStore

internal fun doSegmentMaskJob(
    splitViewLocalTemp: SpliteView,
    segmentComponent: SegmentComponent, cacheMaskStr: Bitmap
) {
    val useCloudVal =
        if (segmentComponent.useCloud) ConfigStore.isCloudAvailable(segmentComponent.config!!.getContext()) else false
    splitViewLocalTemp.setUseCloud(useCloudVal)
    splitViewLocalTemp.doFaceSegment()
    splitViewLocalTemp.setMaskImg(cacheMaskStr)
}
