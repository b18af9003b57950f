/*
 * Converts dp to pixels with the system density, and decodes a drawable resource into a scaledSize
 * square, scaling each axis separately so aspect ratio is not kept.
 */
package com.calnonex.component.staticedit.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View

fun dpToPx(dp: Int): Int {
    // Adding 0.5 before truncation rounds: 10 dp at density 2.625 gives 26.75, then 27.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

fun View.loadScaledBitmap(
    resId: Int,
    scaledSize: Int
): Bitmap = BitmapFactory.decodeResource(
    resources,
    resId
).run {
    val scaleX = scaledSize / width.toFloat()
    val scaleY = scaledSize / height.toFloat()
    val matrix = Matrix().apply { postScale(scaleX, scaleY) }

    Bitmap.createBitmap(
        this,
        0,
        0,
        width,
        height,
        matrix,
        true
    )
}
