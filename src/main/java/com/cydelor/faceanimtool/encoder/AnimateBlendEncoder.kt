/*
 * Blends one input image with one or more face videos frame by frame and encodes the result to an
 * MP4, optionally with an audio track and a watermark. start checks the config and drops face
 * videos whose files are missing, then calls doFaceAnimateBlend. On the main scope,
 * doFaceAnimateBlend opens a sync-mode decoder per video, sizes and resizes the image, builds the
 * blend engine and encoder, and posts encodeFrames to the GL thread. encodeFrames reads every
 * decoder at the same pts, blends, converts the result with buildVideoFrame, feeds the encoder,
 * reports progress on the main scope and releases everything at the end. The GL objects, watermark
 * cache and frameCount are instance fields shared by these steps, and setConfig must be called
 * before start.
 */
package com.cydelor.faceanimtool.encoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import com.cydelor.codecsdk.base.asbtract.IAudioFrameReader
import com.cydelor.codecsdk.base.asbtract.IEncodeController
import com.cydelor.codecsdk.base.asbtract.IVideoFrameReader
import com.cydelor.codecsdk.base.auto.CodecFactory
import com.cydelor.codecsdk.base.bean.VideoFrame
import com.cydelor.codecsdk.base.param.EncodeParam
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo
import com.cydelor.codecsdk.base.util.PixelBufferUtil
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil
import com.cydelor.faceanimtool.FaceAnimBlendEngine
import com.cydelor.faceanimtool.FaceRenderer
import com.cydelor.imagetool.BitmapTool
import com.cydelor.opengllib.buffer.FrameBuffer
import com.cydelor.opengllib.reader.TextureReader
import com.cydelor.opengllib.render.GlRenderer
import com.cydelor.opengllib.texture.GlTexture
import com.cydelor.opengllib.thread.GlThread
import com.cydelor.opengllib.util.GlUtil
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns a GL thread started at construction and a main-dispatcher scope; listener callbacks are
 * launched on that scope, while decoding, blending and encoding run on the GL thread.
 */
class AnimateBlendEncoder(application: Context) {
    private val context = application.applicationContext
    private val scope = MainScope()
    private val glThread = GlThread()
    /**
     * Reads OES decoder textures back into RGBA bytes in frameToBitmap; released only in
     * release().
     */
    private val textureReader = TextureReader()
    private lateinit var config: AnimateBlendConfig
    private var listener: BlendListener? = null
    private var encodeJob: Job? = null
    private var audioReader: IAudioFrameReader? = null
    /**
     * Set in doFaceAnimateBlend from the first face video's duration and frame rate; it bounds the
     * encode loop and is reported in the final onProgress call.
     */
    private var frameCount = 0
    /**
     * Volatile because cancel() sets it from the caller's thread while the GL-thread loop reads it
     * on every frame.
     */
    @Volatile
    private var cancelled = false
    /**
     * Checked at the top of each encode iteration; when true, glThread.flush() runs before the
     * frame is decoded.
     */
    @Volatile
    private var flushPending = false

    private var watermark: WatermarkProcessor? = null
    /**
     * frameBuffer, renderer and textureId are created lazily on the first texture-path frame and
     * released and reset at the end of encodeFrames, so each run builds fresh ones.
     */
    private var frameBuffer: FrameBuffer? = null
    private var renderer: GlRenderer? = null
    private var textureId = 0
    /**
     * Milliseconds spent in the watermark steps, reset at the start of encodeFrames and logged at
     * its end.
     */
    private var processTime = 0L
    /**
     * Watermark bitmap and target rect are cached on the first bitmap-path frame; this works
     * because every frame has the same size.
     */
    private var watermarkBitmap: Bitmap? = null
    private var watermarkRect: Rect? = null
    /**
     * Encode-loop progress is multiplied by this, so the callback never reaches 1 until the copy
     * in start's callback has finished; setConfig picks 0.98 without audio and 0.9 with it.
     */
    private var progressWeight = 0.9f

    /**
     * The thread must be running before doFaceAnimateBlend posts encodeFrames to it; release()
     * quits it.
     */
    init {
        Log.d(TAG, "init: initThread")
        glThread.start()
    }

    /**
     * Keeps the aspect ratio, caps the shorter display side at the device level's x, then rounds
     * each side down to a multiple of 16. Example with rotation 0 and level LOW: a 3000x4000 image
     * is portrait, so width = min(540, 3000) = 540 and height = 4000*540/3000 = 720, which gives
     * 528x720.
     */
    private fun calcAlignedSize(width: Int, height: Int, rotation: Int = 0): Pair<Int, Int> {
        val imageSize = PointF(width.toFloat(), height.toFloat())
        val deviceVideoLevel = getDeviceVideoLevel()
        val maxSize = deviceVideoLevel.x.toFloat()
        val alignFactor = 16

        // 按旋转后的显示方向判断横竖
        val displaySize = if (rotation % 180 != 0) {
            PointF(imageSize.y, imageSize.x)
        } else {
            PointF(imageSize.x, imageSize.y)
        }

        val outWidth: Float
        val outHeight: Float

        // Landscape or square output caps the height and derives the width from the ratio;
        // portrait output caps the width instead.
        if (displaySize.x >= displaySize.y) {
            outHeight = maxSize.coerceAtMost(displaySize.y)
            outWidth = (imageSize.x * outHeight * 1.0f / imageSize.y)
        } else {
            outWidth = maxSize.coerceAtMost(displaySize.x)
            outHeight = (imageSize.y * outWidth * 1.0f / imageSize.x)
        }

        // Integer division truncates, so 540 becomes 528, and any side below 16 would become 0.
        return Pair(
            (outWidth.toInt() / alignFactor) * alignFactor,
            (outHeight.toInt() / alignFactor) * alignFactor
        )
    }

    /**
     * 返回当前设备性能级别
     */
    private fun getDeviceVideoLevel(): VideoLevel {
        val displayMetrics = context.resources.displayMetrics
        val screenSize = Point(displayMetrics.widthPixels, displayMetrics.heightPixels)// 手机宽高
        return when {
            screenSize.x > 720 -> VideoLevel.HEIGHT
            screenSize.x == 720 -> VideoLevel.MIDDLE
            else -> VideoLevel.LOW
        }.degrade()
    }

    /**
     * Turns the blended pixel bytes into the kind of frame the encoder takes. For codec type 1
     * (named MediaCodec by codecName), it uploads the bytes to a texture, draws them flipped into
     * an offscreen framebuffer and passes that texture on, possibly replaced by the watermark
     * output. Otherwise it builds a Bitmap, watermarks it on a canvas and converts it to YUV420p
     * bytes. The GL branch needs the GL context to be current, so this is called only from
     * encodeFrames.
     */
    private fun buildVideoFrame(controller: IEncodeController, bitmap: ByteArray, videoWidth: Int, videoHeight: Int, pts: Long): VideoFrame {
        val isTexture = controller.getCodecType() == 1
        return if (isTexture) {
            // All three objects are created once, at the first frame's size; every later frame has
            // the compressedBmp size, so they are reused.
            if (textureId == 0) {
                textureId = FileTextureHelper.createTexture2D(videoWidth, videoHeight)
            }
            if (frameBuffer == null) {
                frameBuffer = FrameBuffer().also {
                    it.init(videoWidth, videoHeight, false)
                }
            }
            if (renderer == null) {
                renderer = FaceRenderer().also {
                    it.init()
                }
            }
            val buffer = ByteBuffer.wrap(bitmap)
            FileTextureHelper.updateTexture(textureId, videoWidth, videoHeight, buffer)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, videoWidth, videoHeight)
            // 上下翻转
            val matrix = FloatArray(16)
            Matrix.setIdentityM(matrix, 0)
            Matrix.scaleM(matrix, 0, 1f, -1f, 1f)
            frameBuffer?.bind()
            renderer?.setMatrix(matrix)
            renderer?.setInputTexture(GlTexture(textureId, false))
            renderer?.draw()
            frameBuffer?.unbind()
            // frameBuffer cannot be null here because it was created above in this call or an
            // earlier one.
            val outputTextureId = frameBuffer!!.texture.id
            VideoFrame(videoWidth, videoHeight, 2).also {
                it.isValid = true
                it.setPTS(pts)
                it.textureId = outputTextureId
                // GPU watermarking may swap in a different texture id.
                applyWatermarkTexture(it)
            }
        } else {
            val bmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888)
            BitmapTool.setBitmapPixels(bmp, bitmap, 513)
            // addWatermark recycles bmp and returns a new bitmap when a watermark is set, and
            // returns bmp itself otherwise; either way, only newBitmap is used from here on.
            val newBitmap = addWatermark(bmp)
            VideoFrame(videoWidth, videoHeight, 7).also {
                it.isValid = true
                it.setPTS(pts)
                it.updateData(PixelBufferUtil.bitmapToYUV420p(newBitmap))
            }.apply {
                // Recycling happens after bitmapToYUV420p has produced the frame data.
                newBitmap.recycle()
            }
        }
    }

    /**
     * Runs setup on the main scope and stores the job in encodeJob so cancel() can stop it. Slow
     * work (loading, pts probing, engine creation, file setup) moves to Dispatchers.Default. The
     * coroutine ends by posting encodeFrames to the GL thread.
     */
    private fun doFaceAnimateBlend(inputImage: String, faceVideos: List<FaceVideo>, finishCallback: (String) -> Unit) {
        val isMultiBlend = faceVideos.size > 1
        Log.d(TAG, "doFaceAnimateBlend: isMultiBlend = $isMultiBlend")
        encodeJob = scope.launch {
            val decoderList = mutableListOf<IVideoFrameReader>()
            for (faceVideo in faceVideos) {
                // One reader per face video, in the same order, so index i links a decoder to
                // faceVideos[i] and to videoPtsInfoList[i].
                val frameReader = CodecFactory.createVideoFrameReaderAuto(
                    context,
                    2,
                    3
                )
                // 同步模式逐帧读取
                frameReader.setStrategyType(2)
                // Sync mode lets encodeFrames ask readFrameSync for the frame at a given pts.
                frameReader.setSyncMode(true)
                frameReader.setOnErrorInfoListener(VideoErrorLogger)
                decoderList.add(frameReader)
            }
            // Fires only on failure or cancellation before the post; after encodeFrames is posted
            // the job completes normally, and encodeFrames destroys the decoders itself.
            coroutineContext[Job]?.invokeOnCompletion { cause ->
                if (cause != null) decoderList.forEach { it.destroy() }
            }
            val videoPtsInfoList = mutableListOf<VideoPtsInfo>()
            withContext(Dispatchers.Default) {
                decoderList.forEachIndexed { i, frameReader ->
                    val videoPath = faceVideos[i].path
                    val mediaPath = File(videoPath)
                    val mediaUri = Uri.fromFile(mediaPath)
                    frameReader.load(mediaUri)
                    val videoPtsInfo = FFmpegUtil.getVideoPtsInfo(videoPath)
                    videoPtsInfoList.add(videoPtsInfo)
                }
            }

            // 严格模式下所有人脸视频的帧数必须一致
            val videoPtsList0 = videoPtsInfoList[0].pts
            // Each video's pts count is compared with the first; in strict mode the first mismatch
            // reports an error, destroys the decoders and ends setup. Without strict mode the
            // counts may differ, and the encode loop skips any pts where a decoder returns an
            // invalid frame.
            for (videoPtsInfo in videoPtsInfoList) {
                if (config.isStrictMode && videoPtsList0.size != videoPtsInfo.pts.size) {
                    scope.launch {
                        listener?.onError(0, "face video frames error")
                        this@AnimateBlendEncoder.cancel()
                    }
                    decoderList.forEach { it.destroy() }
                    return@launch
                }
            }

            // Frame rate, duration and frame count of the output all come from the first face
            // video.
            val faceReader = decoderList[0]
            val videoInfo = faceReader.getVideoInfo()

            val frameInterval = 1000f / videoInfo.frameRate
            // Example: with duration 4,000,000 and 25 fps, frameInterval is 40, so frameCount is
            // 4000 / 40 = 100.
            frameCount = ((videoInfo.duration / 1000f) / frameInterval).roundToInt()
            Log.d(TAG, "readFrame: frameCount = $frameCount, videoFrames = ${videoPtsList0.size}")

            val imageBounds = FileTextureHelper.readImageBounds(inputImage)
            // A product of zero means at least one save dimension is unset, so the size is derived
            // from the image bounds instead.
            val (outWidth, outHeight) = if (config.saveWidth * config.saveHeight == 0) {
                calcAlignedSize(imageBounds.width(), imageBounds.height())
            } else {
                // 宽高按 16 对齐
                (config.saveWidth / 16 * 16) to (config.saveHeight / 16 * 16)
            }
            val bitmap = BitmapFactory.decodeFile(inputImage)
            if (bitmap == null || bitmap.isRecycled) {
                listener?.onError(0, "input image decode failure")
                decoderList.forEach { it.destroy() }
                return@launch
            }
            // Resizing happens only when the size differs; resizeBitmap also rescales each
            // FaceVideo.rect in place to match.
            val compressedBmp = if (bitmap.width == outWidth && bitmap.height == outHeight) {
                bitmap
            } else {
                resizeBitmap(bitmap, faceVideos, outWidth, outHeight)
            }
            if (compressedBmp != bitmap) {
                bitmap.recycle()
            }

            // The engine gets the output-sized bitmap and the face rects in output coordinates.
            val faceBlendEngine = withContext(Dispatchers.Default) {
                FaceAnimBlendEngine(compressedBmp, faceVideos.map { it.rect }.toTypedArray())
            }

            val videoEncoder = CodecFactory.createEncodeControllerAuto(context, 1)
            videoEncoder.setOnEncoderListener(EncodeControlListener())
            // A fixed temp file in the cache directory, cleared and recreated before encoding;
            // start's callback copies it to savePath and deletes it.
            val finalPath = context.cacheDir.toString() + "/blend_tmp.mp4"
            withContext(Dispatchers.Default) {
                FileTextureHelper.deletePath(finalPath)
                FileTextureHelper.createFile(finalPath)
            }

            val encodeParam = EncodeParam()
            encodeParam.savePath = finalPath
            encodeParam.video.width = outWidth
            encodeParam.video.height = outHeight
            encodeParam.video.frameRate = videoInfo.frameRate
            // Example: 528x720 gives 528*720*15 = 5,702,400.
            encodeParam.video.bitRateMode = outWidth * outHeight * 15
            Log.d(TAG, "EncodeParam: width = ${encodeParam.video.width}, height = ${encodeParam.video.height}, videoRate = ${encodeParam.video.frameRate}")

            // Channels and sample rate come from the audio file; AudioFrameListener passes decoded
            // audio to the same encoder, and reading starts in encodeFrames.
            if (!config.audioPath.isNullOrEmpty()) {
                val reader = CodecFactory.createAudioFrameReaderAuto(context)
                val uri = Uri.parse(config.audioPath)
                reader.load(uri)
                encodeParam.audio.channels = reader.getAudioInfo().channels
                encodeParam.audio.sampleRate = reader.getAudioInfo().sampleRate
                reader.setOnErrorInfoListener(ErrorLogger)
                reader.setOnFrameAvailableListener(AudioFrameListener(videoEncoder))

                audioReader = reader
            }

            glThread.post {
                encodeFrames(
                    videoEncoder, encodeParam, this@AnimateBlendEncoder,
                    decoderList, frameCount, frameInterval, faceBlendEngine,
                    faceVideos, compressedBmp, finalPath, finishCallback
                )
            }
        }
    }

    /**
     * Runs on the GL thread. It prepares the encoder, starts the audio read and makes the context
     * current before any glInit. After the loop it releases watermark and GL objects, the audio
     * reader, the encoder and the decoders in that order. It then deletes the temp file if
     * cancelled, or otherwise hands its path to finishCallback on the main scope.
     */
    private fun encodeFrames(
        videoEncoder: IEncodeController,
        encodeParam: EncodeParam,
        blendEncoder: AnimateBlendEncoder,
        decoderList: List<IVideoFrameReader>,
        frameCount: Int,
        frameInterval: Float,
        faceBlendEngine: FaceAnimBlendEngine,
        faceVideos: List<FaceVideo>,
        compressedBmp: Bitmap,
        finalPath: String,
        finishCallback: (String) -> Unit
    ) {
        videoEncoder.prepare(encodeParam)
        // Audio reading starts after prepare and covers the whole file, from 0 to its reported
        // duration.
        audioReader?.readAsync(0, audioReader!!.getAudioInfo().duration.toLong())
        blendEncoder.apply {
            glThread.makeCurrent()
            decoderList.forEach { it.glInit() }
            videoEncoder.glInit()

            // Stays -1 until a hardware-encode failure; after that it holds the progress fraction
            // reached before the restart.
            var progressBeforeHWEncodeFailure = -1f
            var encodeIndex = 0 // 此处创建一个独立索引，方便做硬编失败回滚，从零开始编码
            processTime = 0L
            // The cancelled flag is checked once per frame, so cancel() lets the current frame
            // finish and then falls through to cleanup, which deletes the temp file.
            while (encodeIndex < frameCount && !cancelled) {
                if (flushPending) glThread.flush()
                // pts is in the units of frameInterval: index 3 at interval 40 gives 120, passed
                // as 120000 to readFrameSync.
                val pts = (encodeIndex * frameInterval).toLong()
                var allFrameValid = true
                // Every decoder is read at the same pts; if any frame is invalid the whole frame
                // is skipped and the index still advances, so the output can have fewer than
                // frameCount frames.
                decoderList.forEachIndexed { i, frameReader ->
                    val decodeFrame = frameReader.readFrameSync(pts * 1000)
                    faceVideos[i].bitmap = when {
                        decodeFrame.isValid -> frameToBitmap(decodeFrame, textureReader)
                        else -> {
                            allFrameValid = false
                            null
                        }
                    }
                }
                if (!allFrameValid) {
                    encodeIndex++
                    continue
                }

                // 混合处理
                val bytes = faceBlendEngine.processMulti(faceVideos.toTypedArray())
                if (bytes == null) {
                    encodeIndex++
                    continue
                }

                val blendFrame = buildVideoFrame(videoEncoder, bytes, compressedBmp.width, compressedBmp.height, pts)
                val result = videoEncoder.addFrame(blendFrame)
                // According to the log message, the encoder switches to software internally, so
                // the index resets to 0, the context is made current again and every decoder
                // rewinds. Example: a failure at index 49 of 100 stores 0.5.
                if (!result) {
                    Log.d(TAG, "doFaceAnimateBlend: 硬编码失败了，编码器内部会自动切换到软编码，一切需要从零开")
                    progressBeforeHWEncodeFailure = (encodeIndex + 1) * 1f / frameCount
                    encodeIndex = 0
                    glThread.makeCurrent()
                    decoderList.forEach { it.rewind() }
                } else {
                    encodeIndex++
                }
                // Index and failure point are copied into vals so the launched coroutine reports
                // the values from this iteration.
                val index = encodeIndex
                val failurePoint = progressBeforeHWEncodeFailure
                scope.launch {
                    // 硬编失败重新编码时，进度从失败前的位置缓慢增长
                    var p = index * 1f / frameCount
                    // Example: with failurePoint 0.5, restarted index 10 gives 0.1, which becomes
                    // 0.5 + 0.1*0.01/0.5 = 0.502; at index 50 and above, p is used as is.
                    if (failurePoint > 0f && p < failurePoint) {
                        p = failurePoint + p * 0.01f / failurePoint
                    }
                    listener?.onProgress(p * progressWeight, index, frameCount)
                }
            }
            Log.d("TestWatermark", "绘制结束: 总耗时 = ${processTime}ms, 总帧数 = ${this.frameCount}, 平均一帧 = ${processTime * 1f / this.frameCount}ms, 编码类型 = ${codecName(videoEncoder.getCodecType())}")

            // Watermark caches and GL objects are released here on the GL thread; the fields are
            // reset so the next run recreates them.
            watermarkBitmap?.recycle()
            watermarkBitmap = null
            watermarkRect = null
            watermark?.release()
            frameBuffer?.release()
            frameBuffer = null
            renderer?.release()
            renderer = null
            if (textureId != 0) {
                GlUtil.deleteTexture(textureId)
                textureId = 0
            }
            audioReader?.destroy()
            audioReader = null

            // The encoder is stopped, uninitialised and destroyed first; the context is made
            // current again before the decoders' glUnInit.
            videoEncoder.stopVideo()
            videoEncoder.glUnInit()
            videoEncoder.destroy()
            glThread.makeCurrent()
            decoderList.forEach {
                it.glUnInit()
                it.destroy()
            }
            faceBlendEngine.release()
            if (cancelled) {
                FileTextureHelper.deletePath(finalPath)
            } else {
                scope.launch {
                    Log.d(TAG, "invoke: finalPath = $finalPath")
                    finishCallback(finalPath)
                }
            }
        }
    }

    /**
     * Scales uniformly by the smaller ratio and draws at the origin, so the image fits inside the
     * output and any leftover area is not painted. Example: 1000x1500 into 528x720 uses min(0.528,
     * 0.48) = 0.48, giving a 480x720 image with 48 unpainted columns. Face rects are rewritten in
     * place on the FaceVideo objects taken from config.
     */
    private fun resizeBitmap(
        bitmap: Bitmap,
        faceVideos: List<FaceVideo>,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val matrix = android.graphics.Matrix()

        // 等比缩放，取较小的缩放比例
        var scaleX = outWidth * 1f / bitmap.width
        var scaleY = outHeight * 1f / bitmap.height
        val effectiveScale = scaleY.coerceAtMost(scaleX)
        scaleX = effectiveScale
        scaleY = effectiveScale
        matrix.setScale(scaleX, scaleY)

        // 人脸区域按同样比例缩放
        val rectFO = RectF()
        val r = Rect()
        for (faceVideo in faceVideos) {
            rectFO.setEmpty()
            matrix.mapRect(rectFO, RectF(faceVideo.rect))
            // roundOut rounds outward so the integer rect still covers every partly covered pixel.
            rectFO.roundOut(r)
            faceVideo.rect.set(r)
        }

        val outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        Canvas(outBitmap).drawBitmap(bitmap, matrix, android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG))
        return outBitmap
    }

    /**
     * Returns the input unchanged when no watermark is set. Otherwise it copies the input to a new
     * bitmap, stretches the cached watermark bitmap into the cached rect and recycles the input.
     */
    private fun addWatermark(bitmap: Bitmap): Bitmap {
        val watermark = watermark ?: return bitmap
        val processStart = System.currentTimeMillis()
        val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val param = watermark.getParam()
        if (watermarkBitmap == null) {
            watermarkBitmap = param.getWatermarkBitmap(context)
        }
        if (watermarkRect == null) {
            watermarkRect = param.getWatermarkRect(bitmap.width, bitmap.height)
        }
        val sourceRect = Rect(0, 0, watermarkBitmap!!.width, watermarkBitmap!!.height)
        canvas.drawBitmap(watermarkBitmap!!, sourceRect, watermarkRect!!, null)
        bitmap.recycle()
        processTime += System.currentTimeMillis() - processStart
        return outBitmap
    }

    /**
     * A -1 result, which also covers a missing processor, keeps the frame's original texture.
     */
    private fun applyWatermarkTexture(frame: VideoFrame) {
        val processStart = System.currentTimeMillis()
        val textureId = watermark?.process(
            frame.textureId,
            frame.width,
            frame.height,
        ) ?: -1
        processTime += System.currentTimeMillis() - processStart
        if (textureId != -1) {
            frame.textureId = textureId
        }
    }

    /**
     * OES frames are read back through TextureReader, which needs the current GL context, and NV21
     * frames are converted from their data; any other format returns a blank bitmap of the frame
     * size.
     */
    private fun frameToBitmap(frame: VideoFrame, reader: TextureReader): Bitmap {
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        when {
            frame.isTextureOES -> {
                BitmapTool.setRgbaPixels(
                    bitmap, reader.readTexture(
                        frame.textureId,
                        frame.width,
                        frame.height
                    )
                )
            }

            frame.isNV21 -> {
                BitmapTool.setNv21Pixels(bitmap, frame.data)
            }

            else -> Unit
        }
        return bitmap
    }

    /**
     * Used only in the end-of-encode log line.
     */
    private fun codecName(type: Int): String {
        return when (type) {
            2 -> "FFmpeg"
            1 -> "MediaCodec"
            3 -> "MediaPlayer"
            else -> "None"
        }
    }

    /**
     * The flag stops the GL-thread loop; cancelling the job only stops setup that has not yet
     * posted encodeFrames.
     */
    fun cancel() {
        cancelled = true
        encodeJob?.cancel()
    }

    /**
     * Cancelling the scope means that later launches on it, such as progress, finish and error
     * callbacks, do not run, so the instance cannot be reused after this.
     */
    fun release() {
        Log.d(TAG, "onDestroy: ")
        listener = null
        glThread.quit()
        textureReader.release()
        scope.cancel()
    }

    /**
     * Must be called before start, which reports "invalid config" otherwise.
     */
    fun setConfig(config: AnimateBlendConfig) {
        Log.d(TAG, "setConfig: config = $config")
        this.config = config
        progressWeight = when {
            config.audioPath.isNullOrEmpty() -> 0.98f
            else -> 0.9f
        }
    }

    fun setListener(listener: BlendListener) {
        this.listener = listener
    }

    /**
     * Passing null removes the watermark, so later frames skip both watermark paths.
     */
    fun setWatermark(watermark: WatermarkParam?) {
        this.watermark = watermark?.let {
            WatermarkProcessor(context, it)
        }
    }

    /**
     * Clears the cancelled flag from any earlier run, then blends only the face videos whose files
     * exist. The finish callback replaces savePath with the temp video on Dispatchers.Default,
     * deletes the temp file, then reports progress 1 and onSuccess on the main scope.
     */
    fun start() {
        Log.d(TAG, "startTask: ")
        if (!this::config.isInitialized) {
            listener?.onError(0, "invalid config")
            return
        }
        val filteredFaceVideos = config.faceVideos.filter { File(it.path).exists() }
        Log.d(TAG, "start: faceVideos = ${config.faceVideos.size}, filter result = ${filteredFaceVideos.size}")
        if (!this::config.isInitialized || !config.isValid || filteredFaceVideos.isEmpty()) {
            listener?.onError(0, "invalid config")
            return
        }
        cancelled = false
        doFaceAnimateBlend(config.imagePath, filteredFaceVideos) { tempVideoPath ->
            scope.launch {
                withContext(Dispatchers.Default) {
                    FileTextureHelper.deletePath(config.savePath)
                    FileTextureHelper.createFile(config.savePath)
                    FileTextureHelper.copyFile(tempVideoPath, config.savePath)
                    FileTextureHelper.deletePath(tempVideoPath)
                }
                listener?.onProgress(1f, frameCount, frameCount)
                listener?.onSuccess()
                Log.d(TAG, "blend end: success")
            }
        }
    }

    companion object {
        private const val TAG = "AnimateBlendEncoder"
    }

    /**
     * Only x is read, as the cap on the shorter output side in calcAlignedSize.
     */
    enum class VideoLevel(val x: Int, val y: Int) {
        LOW(540, 960),
        MIDDLE(720, 1280),
        HEIGHT(1080, 1920);

        /**
         * Lowers the level one step; LOW stays LOW.
         */
        fun degrade(): VideoLevel { // 降级
            return when (this) {
                HEIGHT -> MIDDLE
                MIDDLE -> LOW
                else -> LOW
            }
        }
    }
}
