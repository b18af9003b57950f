/*
 * Runs one segmentation pass on the given view without setting a mask. The cloud flag is true only
 * when the component allows cloud use and ConfigStore reports cloud as available.
 */
package com.calnonex.component.segment

import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.utils.ConfigStore

internal fun doSegmentNoMaskJob(
    splitViewLocalTemp: SpliteView, segmentComponent: SegmentComponent
) {
    val useCloudVal =
        if (segmentComponent.useCloud) ConfigStore.isCloudAvailable(segmentComponent.config!!.getContext()) else false
    splitViewLocalTemp.setUseCloud(useCloudVal)
    splitViewLocalTemp.doFaceSegment()
}
