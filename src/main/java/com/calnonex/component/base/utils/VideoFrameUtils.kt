/*
 * VideoFrameUtils gives the last or the first frame of a video as a Bitmap. Each method first
 * reads the frame synchronously with the codec SDK reader and copies its pixel data into an
 * ARGB_8888 bitmap. It rotates that bitmap when the frame carries a rotation. If the reader
 * returns no frame, it falls back to MediaMetadataRetriever, which is always released in finally.
 */
package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cydelor.codecsdk.base.auto.CodecFactory
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.imagetool.BitmapTool

class VideoFrameUtils {

    companion object {

        /**
         * A ptsUs of 0 means "use the duration the reader reports", so the frame is read at the
         * end of the video.
         */
        fun getLastFrame(context: Context, videoPath: String, ptsUs: Long): Bitmap? {
            val videoFrameReader = CodecFactory.createVideoFrameReaderAuto(context, 2, 3)
            videoFrameReader.setSyncMode(true)
            videoFrameReader.load(Uri.parse(videoPath))
            val ptsUs = if (ptsUs == 0L) videoFrameReader.videoInfo.duration else ptsUs
            LogUtil.logValue("getVideoLastFrame", ptsUs)
            // The pts table from FFmpegUtil is handed to the reader before the read.
            val ptsInfo = FFmpegUtil.getVideoPtsInfo(videoPath)
            videoFrameReader.setPtsInfo(ptsInfo)
            val lastFrame = videoFrameReader.readFrameSync(ptsUs)
            videoFrameReader.destroy()
            return if (lastFrame != null) {
                LogUtil.logMessage("getVideoLastFrame", "获取到了最后一帧数据")
                val bitmap = Bitmap.createBitmap(lastFrame.width, lastFrame.height, Bitmap.Config.ARGB_8888)
                BitmapTool.copyToBitmap(bitmap, lastFrame.data)
                if (lastFrame.rotate > 0) {
                    val rotateBitmap = BitmapLoader.rotateBitmap(bitmap, lastFrame.rotate)
                    // The unrotated bitmap is recycled once the rotated copy exists, so only one
                    // bitmap is returned.
                    bitmap.recycle()
                    return rotateBitmap
                } else {
                    return bitmap
                }
            } else {
                val media = MediaMetadataRetriever()
                try {
                    media.setDataSource(videoPath)
                    // The retriever reports duration in milliseconds, and getFrameAtTime takes
                    // microseconds, so 5000 ms becomes 5,000,000 µs. A missing duration throws
                    // here, is caught, and gives null.
                    val duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                    var timeUs = duration * 1000
                    var frame: Bitmap? = media.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                    var count = 0
                    // This retries up to 11 times, stepping back 100 ms each time. For a 5 s video
                    // the last attempt is at 3.9 s, and null is returned if every attempt fails.
                    while (frame == null && count <= 10) {
                        // step back 100 ms and retry
                        timeUs -= 100000
                        frame = media.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                        count++
                    }
                    return frame
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    media.release()
                }
                return null

            }
        }

        /**
         * This reads at pts 0. The fallback getFrameAtTime() with no arguments lets the retriever
         * choose the frame position.
         */
        fun getFirstFrame(context: Context, videoPath: String): Bitmap? {
            val videoFrameReader = CodecFactory.createVideoFrameReaderAuto(context, 2, 3)
            videoFrameReader.setSyncMode(true)
            videoFrameReader.load(Uri.parse(videoPath))
            val ptsUs = 0L
            val firstFrame = videoFrameReader.readFrameSync(ptsUs)
            videoFrameReader.destroy()
            return if (firstFrame != null) {
                val bitmap = Bitmap.createBitmap(firstFrame.width, firstFrame.height, Bitmap.Config.ARGB_8888)
                BitmapTool.copyToBitmap(bitmap, firstFrame.data)
                if (firstFrame.rotate > 0) {
                    val rotateBitmap = BitmapLoader.rotateBitmap(bitmap, firstFrame.rotate)
                    bitmap.recycle()
                    return rotateBitmap
                } else {
                    return bitmap
                }
            } else {
                val media = MediaMetadataRetriever()
                try {
                    media.setDataSource(videoPath)
                    val frame = media.getFrameAtTime()
                    return frame
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    media.release()
                }
                return null

            }
        }
    }
}
