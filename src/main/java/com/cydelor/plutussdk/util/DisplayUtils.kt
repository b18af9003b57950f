/*
 * Converts between dp and pixels using the display density of the context's resources.
 */
package com.cydelor.plutussdk.util

import android.content.Context

object DisplayUtils {
    /**
     * 根据手机的分辨率从dp转px
     *
     * @param dp dp值
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds positive values to the nearest integer: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (dp * density + 0.5f).toInt()
    }
    /**
     * 获取屏幕宽度（dp）
     *
     * @param context Context
     * @return 屏幕宽度（dp）
     */
    fun getScreenWidthDp(context: Context): Int {
        val dm = context.resources.displayMetrics
        // Truncates rather than rounds: 1080 px at density 2.75 gives 392.7, returned as 392.
        return (dm.widthPixels / dm.density).toInt()
    }
}
