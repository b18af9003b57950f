/*
 * Wraps a FaceTracker with one reused TrackInput. Rotation and mirror are set once on that input.
 * Each trackFace call turns a bitmap into a byte buffer, stores it with the bitmap's size in the
 * same input and runs tracking at once. The class is its own CoroutineScope backed by MainScope;
 * release cancels that scope and then releases the tracker.
 */
package com.cydelor.rttrack

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import com.cydelor.colorspacelib.ColorSpaceConvert
import com.cydelor.rttracker.FaceTracker
import com.cydelor.rttracker.RTResultFace
import com.cydelor.rttracker.TrackInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

class TrackManager(context: Context) : CoroutineScope {
    private val scope = MainScope()
    // 人脸检测模块
    private val tracker = FaceTracker(context)
    // 人脸模块输入
    private val trackInput = TrackInput()

    //close on "release" call
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun setDetecting(enable: Boolean) {
        tracker.setDetectEnabled(enable)
    }

    fun release() {
        cancel()
        tracker.release()
    }

    fun setInputRotation(rot: Int) {
        trackInput.rotation = rot
    }

    fun setInputMirror(mir: Int) {
        trackInput.mirror = mir
    }

    fun setTrackedFaceId(id: Int) {
        // Forwards only when the id differs from the current one.
        if (tracker.trackedFaceId != id) {
            tracker.setTrackedFaceId(id)
        }
    }

    fun trackFace(bitmap: Bitmap?): RTResultFace? {
        // A null or recycled bitmap returns null without tracking.
        return bitmap?.takeIf { !it.isRecycled }?.let { bitmap ->
            val nv21 = ByteArray(bitmap.width * bitmap.height * 3 / 2)
            ColorSpaceConvert.convertBitmap(bitmap, Point(), 1).copyInto(nv21)
            // Overwrites the shared input, keeping the rotation and mirror set earlier.
            trackInput.apply {
                data = nv21
                width = bitmap.width
                height = bitmap.height
            }
            tracker.track(trackInput)
        } // end of let

    }

}
