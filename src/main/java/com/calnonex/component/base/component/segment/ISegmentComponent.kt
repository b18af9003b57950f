/*
 * Declares a segmentation contract whose variants all take a Context, a source Bitmap and an Int
 * level, and hand their output to a callback instead of returning it. Every callback argument is
 * nullable, so callers must handle missing bitmaps and a missing CloudResult.
 */
package com.calnonex.component.base.component.segment

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.BaseComponent

interface ISegmentComponent : BaseComponent {

    fun segmentBitmapBasic(
        context: Context,
        bitmap: Bitmap,
        level: Int,
        callback: (foreground: Bitmap?, background: Bitmap?, result: CloudResult?) -> Unit,
    )

    fun segmentBitmapFlagged(
        context: Context,
        bitmap: Bitmap,
        level: Int,
        flag: Boolean,
        callback: (foreground: Bitmap?, background: Bitmap?, result: CloudResult?) -> Unit,
    )

    /**
     * Adds a KSizeLevel input and widens the callback to three bitmaps: foreground, hair and
     * background.
     */
    fun segmentBitmapLeveled(
        context: Context,
        bitmap: Bitmap,
        level: Int,
        sizeLevel: KSizeLevel,
        callback: (foreground: Bitmap?, hair: Bitmap?, background: Bitmap?, result: CloudResult?) -> Unit,
    )

    /**
     * Takes the same inputs as segmentBitmapLeveled, but the callback's middle bitmaps are eyebrow
     * and lip instead of hair and background.
     */
    fun segmentBitmapLeveledTriple(
        context: Context,
        bitmap: Bitmap,
        level: Int,
        sizeLevel: KSizeLevel,
        callback: (foreground: Bitmap?, eyebrow: Bitmap?, lip: Bitmap?, result: CloudResult?) -> Unit,
    )

    fun segmentBitmap(
        context: Context,
        bitmap: Bitmap,
        level: Int,
        flag: Boolean,
        callback: (foreground: Bitmap?, background: Bitmap?, result: CloudResult?) -> Unit,
    )

    fun countSegments(bitmap: Bitmap, sizeLevel: KSizeLevel): Int

    fun clearSegments()

    fun setListener(config: ISegmentConfig)
}
