/*
 * Runs AnimateBlendEncoder on a 64x48 portrait PNG and one face video whose metadata and frames
 * are faked through ShadowMediaMetadataRetriever. The blend helper writes the inputs, starts the
 * encoder, then advances the main looper until the listener reports success or an error, and
 * releases the encoder. With the video file present, the output must hold ten frames of raw YUV
 * 4:2:0 and the final progress must be 1. With the file missing, the error must be "invalid
 * config" and no output file may exist.
 */
package com.cydelor.faceanimtool.encoder

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/** A picture blended with one face video, frame by frame, into the save file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnimateBlendEncoderTest {

    /**
     * Keeps only the last error message, the last progress value, and whether onSuccess ran.
     */
    private class Recorder : BlendListener {
        var success = false
        var error: String? = null
        var lastProgress = 0f
        override fun onError(errCode: Int, errorMsg: String) { error = errorMsg }
        override fun onProgress(progress: Float, curFrame: Int, totalFrame: Int) { lastProgress = progress }
        override fun onSuccess() { success = true }
    }

    private fun blend(faceVideoExists: Boolean): Pair<Recorder, File> {
        val app = RuntimeEnvironment.getApplication()
        val image = File(app.cacheDir, "portrait.png")
        image.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2255AA.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val video = File(app.cacheDir, "face.mp4")
        // One byte is enough for the file to exist. The metadata and frames come from the shadow,
        // which is keyed by the path.
        if (faceVideoExists) video.writeBytes(byteArrayOf(0)) else video.delete()
        // one second at 10 frames per second
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "10")
        for (i in 0 until 10) {
            // Frame times step by 100,000 microseconds, that is 100 ms, which fits 10 frames in
            // 1000 ms.
            ShadowMediaMetadataRetriever.addFrame(video.path, i * 100_000L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        }
        // The face rect (8, 8, 24, 24) is 16x16, the same size as the faked frames.
        val face = FaceVideo(video.path, null).apply { rect.set(8, 8, 24, 24) }
        val out = File(app.filesDir, "blend.mp4")
        val config = AnimateBlendConfig(image.path, listOf(face), null, out.path).apply {
            // The save size matches the portrait and sets the expected output size.
            saveWidth = 64
            saveHeight = 48
        }
        val recorder = Recorder()
        val encoder = AnimateBlendEncoder(app)
        encoder.setConfig(config)
        encoder.setListener(recorder)
        encoder.start()
        // Up to 300 rounds, each with 20 ms of main-looper time plus 10 ms of real sleep, so
        // background work can post its callbacks.
        for (i in 0 until 300) {
            if (recorder.success || recorder.error != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // The encoder is released whether the run succeeded, failed or ran out of rounds.
        encoder.release()
        return recorder to out
    }

    @Test
    fun everyFrameOfTheFaceVideoIsEncodedIntoTheSaveFile() {
        val (recorder, out) = blend(faceVideoExists = true)

        // The recorded error message is shown if success is false.
        assertTrue(recorder.error, recorder.success)
        assertEquals(1f, recorder.lastProgress)
        // ten YUV 4:2:0 frames of 64x48
        assertEquals(10L * (64 * 48 * 3 / 2), out.length())
    }

    @Test
    fun aMissingFaceVideoIsAnInvalidConfig() {
        val (recorder, out) = blend(faceVideoExists = false)

        assertEquals("invalid config", recorder.error)
        // No file is left behind when the config is rejected.
        assertTrue(!out.exists())
    }
}
