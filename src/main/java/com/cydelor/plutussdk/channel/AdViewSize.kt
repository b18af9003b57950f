/*
 * Describes the size an ad view asks for. The rectangle is fixed at 300 by 250, and the adaptive
 * size defaults both sides to MATCH_PARENT. The description appears only in toString.
 */
package com.cydelor.plutussdk.channel

import android.widget.FrameLayout

/**
 * 广告视图尺寸
 */
sealed class AdViewSize(val width: Int, val height: Int, private val description:String) {
    class RectangleViewSize() : AdViewSize(300, 250, "Rectangle")
    class AdaptiveViewSize(width:Int = FrameLayout.LayoutParams.MATCH_PARENT, height:Int = FrameLayout.LayoutParams.MATCH_PARENT) : AdViewSize(width, height, "Adaptive")

    override fun toString(): String {
        return "AdViewSize(desc:$description,size:[$width,$height])"
    }
}
