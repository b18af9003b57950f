package com.cydelor.inpaint

import android.content.Context
import android.content.res.Resources
import android.graphics.Point

object DisplayUtils {
    /** The screen's size in pixels (x width, y height); without a context, the system's metrics. */
    fun getScreenSize(context: Context?): Point {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
