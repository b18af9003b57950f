/*
 * Provides a stateless ISegmentComponent with a no-argument constructor, so an instance can be
 * created wherever that segmentation interface is expected.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.ISegmentConfig
import com.calnonex.component.base.component.segment.KSizeLevel

class EmptySegmentComponent : ISegmentComponent{

    override fun setListener(config: ISegmentConfig) {
        TODO("Not yet implemented")
    }

    override fun segmentBitmap(
        context: Context,
        sourceBitmap: Bitmap,
        size: Int,
        enablePortraitSegmentHigh: Boolean,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentBitmapLeveled(
        context: Context,
        sourceBitmap: Bitmap,
        size: Int,
        level: KSizeLevel,
        resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentBitmapLeveledTriple(
        context: Context,
        sourceBitmap: Bitmap,
        size: Int,
        level: KSizeLevel,
        resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentBitmapFlagged(
        context: Context,
        sourceBitmap: Bitmap,
        size: Int,
        enablePortraitSegmentHigh: Boolean,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentBitmapBasic(
        context: Context,
        sourceBitmap: Bitmap,
        size: Int,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun countSegments(sourceBitmap: Bitmap, level: KSizeLevel): Int {
        TODO("Not yet implemented")
    }

    override fun clearSegments() {
        TODO("Not yet implemented")
    }


}
