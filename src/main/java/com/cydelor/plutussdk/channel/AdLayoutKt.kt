/*
 * Builds centred FrameLayout parameters for an ad view from its requested size.
 */
package com.cydelor.plutussdk.channel

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cydelor.plutussdk.util.DisplayUtils

/**
 * Only RectangleViewSize gets a fixed 300 by 250 dp box; null or an adaptive size gets full width
 * and 50 dp height.
 */
fun createLayoutParams(context: Context, viewSize: AdViewSize?): ViewGroup.LayoutParams {
    val (width, height) = if (viewSize is AdViewSize.RectangleViewSize) {
        DisplayUtils.dpToPx(context,300f) to DisplayUtils.dpToPx(context, 250f)
    } else {
        ViewGroup.LayoutParams.MATCH_PARENT to DisplayUtils.dpToPx(context, 50f)
    }

    val params = FrameLayout.LayoutParams(width, height)
    params.gravity = Gravity.CENTER
    return params
}
