/*
 * Hands a frame time and its possibly null bitmap straight to the frame image callback.
 */
package com.cydelor.slideplayer.module.player

import android.graphics.Bitmap
import com.cydelor.slideplayersdk.listener.OnSPFrameImageCallback

internal suspend fun notifyFrameImage(
    onSPFrameImageCallback: OnSPFrameImageCallback,
    currentTime: Long,
    bmp: Bitmap?
) {
    onSPFrameImageCallback.onSPFrameImage(
        currentTime,
        bmp
    )
}
