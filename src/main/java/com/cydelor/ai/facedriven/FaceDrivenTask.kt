/*
 * Turns one local face image into an animated video. runStart passes the image through the
 * StringProcessor chain and compresses it. It then either reuses a cached upload URL or uploads
 * the file. Server results come back through the FaceDrivenServerCallback methods, which move the
 * inherited priority stage forward (1, 2, 3, 4, or 8 on cancel), request the job, poll for its
 * status and finally call startBlend to encode the video with AnimateBlendEncoder. State shared
 * between these asynchronous steps lives in fields such as imagePath, estimatedWaitMillis,
 * retryCount and result. runEncode compresses an image and blends the stored result directly on
 * the main dispatcher.
 */
package com.cydelor.ai.facedriven

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiTaskBase
import com.cydelor.ai.base.StringProcessor
import com.cydelor.ai.common.CacheHelper
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.compressor.constraint.format
import com.cydelor.ai.compressor.constraint.resolution
import com.cydelor.ai.compressor.constraint.size
import com.cydelor.ai.constants.CloudErrorCode
import com.cydelor.ai.constants.JobStatus
import com.cydelor.faceanimtool.encoder.AnimateBlendConfig
import com.cydelor.faceanimtool.encoder.AnimateBlendEncoder
import com.cydelor.faceanimtool.encoder.BlendListener
import com.cydelor.faceanimtool.encoder.WatermarkParam
import java.io.File
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaceDrivenTask: AiTaskBase(), FaceDrivenServerCallback {

    private lateinit var context: Context
    /**
     * Must be assigned before any method here uses it, or the lateinit access throws.
     */
    private lateinit var mService: FaceDrivenServer
    /**
     * Directory that startBlend writes the output video into.
     */
    private var outputDir: String? = null

    /**
     * Path of the compressed image that is actually uploaded or blended; set by runStart and
     * runEncode, and required non-null by startBlend.
     */
    private var imagePath: String? = null
    /**
     * Result-poll retries used up by failTask; it is reset to 0 on every successful result
     * response, so only two consecutive -6 failures are retried.
     */
    private var retryCount = 0
    private var canceled = false

    /**
     * Cache key made from the compressed file's key plus "_driven".
     */
    private var jobId: String? = null
    /**
     * Divides the first poll delay in onRequestResponse; values below 1 are treated as 1 there.
     */
    private var frameCount = 0
    /**
     * Path processors that runStart applies in order before compression; null means no
     * preprocessing.
     */
    private var listeners: List<StringProcessor>? = null

    /**
     * Finished poll payload that startBlend reads, so it must be set before blending.
     */
    private var result: BlendResult? = null
    /**
     * Current estimate of the job's remaining time in ms; 0 means no estimate yet, and
     * onRequestResponse uses that to pick the first poll delay.
     */
    private var estimatedWaitMillis = 0L

    /**
     * Called with the new stage and this task after stage changes.
     */
    var progressListener: ((Int, FaceDrivenTask) -> Unit)? = null

    /**
     * One encoder at a time: startBlend releases any previous one, and the encoder's own success
     * or error handler releases and clears it.
     */
    private var encoder: AnimateBlendEncoder? = null

    /**
     * Reports -10 and then still forces the canceled stage 8.
     */
    override fun onCancelError(throwable: Throwable) {
        val msg = throwable.message ?: "Unknown"
        Log.e(TAG, "FaceDrivenTask::Error! fun->cancelFaceDrivenFailure, cause=$msg")
        failTask(-10, msg)
        ensureCancelState()
    }

    /**
     * Socket timeouts map to -4 and other upload errors to -2; failTask retries neither code.
     */
    override fun onUploadError(throwable: Throwable) {
        Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenFailure, throwable = $throwable")
        if (throwable is SocketTimeoutException) {
            failTask(-4, "timeout")
        } else {
            failTask(-2, throwable.message ?: "Unknown")
        }
    }

    /**
     * On success, moves to stage 3, reports the uploaded path with its server id, then asks the
     * server to create the job for that id.
     */
    override fun onUploadResponse(response: BaseResponse<List<String>>) {
        if (!response.isSuccess() || response.isEmpty()) {
            val msg = "code=${response.code}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->uploadFaceImageSuccess, cause= $msg")
            failTask(-2, msg)
            return
        }

        // isEmpty was checked above, so the list has at least one id; only the first one is used.
        val imageId = response.data!![0]
        updateTaskPriority(3)
        progressListener?.invoke(priority, this@FaceDrivenTask)
        imagePath?.let {
            val imagePathList = listOf(it)
            callback?.onResultUrls(resultUrls, imagePathList, listOf(imageId))
        }

        // resultUrl, taskId and status come from the base class, and the !! throws if any of them
        // is null here.
        mService.requestFaceDriven(resultUrl!!, taskId!!, status!!, imageId)
    }

    /**
     * Job request failures map to -4 on a timeout and -3 otherwise.
     */
    override fun onRequestError(throwable: Throwable) {
        Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenFailure, throwable = $throwable")
        if (throwable is SocketTimeoutException) {
            failTask(-4, "timeout")
        } else {
            failTask(-3, throwable.message ?: "Unknown")
        }
    }

    /**
     * Accepts the job once: responses that arrive after the task has reached stage 4 or higher are
     * dropped.
     */
    override fun onRequestResponse(response: BaseResponse<BlendJob>) {
        if (priority >= 4) {
            return
        }
        if (response.isSuccess() && !response.isEmpty()) {
            templateId = response.data!!.jobId
            updateTaskPriority(4)
            progressListener?.invoke(priority, this@FaceDrivenTask)

            callback?.onReady(this@FaceDrivenTask)

            val waitTime = response.data!!.waitTime

            // First estimate: server waitTime is in seconds, so 10 gives 10000 ms, and 0 or less
            // falls back to 15000 ms. The first poll waits estimate / frames / 5, e.g. 15000 / 1 /
            // 5 = 3000 ms.
            if (estimatedWaitMillis == 0L) {
                setEstimatedWait(if (waitTime > 0) (waitTime * 1000).toLong() else 15000L)
                val delayMills = estimatedWaitMillis / frameCount.coerceAtLeast(1) / 5
                mService.getFaceDrivenResult(taskId!!, delayMills)
                return
            }

            // When an estimate already exists, the next poll waits a sixth of it, floored at 3000
            // ms: 15000 / 6 = 2500, which becomes 3000.
            val delayMills = (estimatedWaitMillis / 6).coerceAtLeast(3000L)
            mService.getFaceDrivenResult(taskId!!, delayMills)
        } else if (response.code == CloudErrorCode.NO_FACE_DETECTED.code) {
            Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenSuccess, body.c=1011, msg=${response.message}")
            failTask(response.code, response.message)
        } else {
            val body = response.data
            val msg = "code=${response.code}, jobId=${body?.jobId}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenSuccess, cause=$msg")
            failTask(-3, msg)
        }
    }

    /**
     * Poll errors use -6, which failTask retries up to twice before reporting.
     */
    override fun onResultError(throwable: Throwable) {
        val msg = throwable.message ?: "Unknown"
        Log.e(TAG, "FaceDrivenTask::getFaceDrivenResultFailure, cause=$msg")
        failTask(-6, msg)
    }

    /**
     * A finished job starts blending, failed and canceled jobs end the task, any other status
     * schedules another poll, and error codes are mapped as below.
     */
    override fun onResultResponse(response: BaseResponse<BlendResult>) {
        if (response.isSuccess() && !response.isEmpty()) {
            //收到结果消息，下次重试次数清0
            retryCount = 0
            if (response.data!!.waitTime > 0) {
                //更新任务预估等待时间
                val waitTime = response.data!!.waitTime
                setEstimatedWait((waitTime * 1000).toLong())
            }

            val msg = "c=${BaseResponse.C_SUCCESS}, status=${response.data?.jobStatus}, msg=${response.message}"
            when (response.data?.jobStatus) {
                JobStatus.SUCCESS.state -> {
                    result = response.data
                    // Blends with no watermark on the calling thread; progress is ignored and only
                    // completion notifies progressListener.
                    startBlend(object : FaceDrivenCallback {
                        override fun onProgress(progress: Float, curFrame: Int, totalFrame: Int) {}

                        override fun onError(errCode: Int, errMsg: String) {
                            failTask(errCode, errMsg)
                        }

                        override fun onSuccess(outPath: String) {
                            progressListener?.invoke(priority, this@FaceDrivenTask)
                        }
                    }, null)
                }
                JobStatus.FAILED.state -> {
                    Log.e(TAG, "FaceDrivenTask::Error! fun->getFaceDrivenResultSuccess, cause=$msg")
                    failTask(-8, response.data?.jobReason ?: msg)
                }
                JobStatus.CANCELED.state -> {
                    ensureCancelState()
                }
                else -> {
                    Log.d(TAG, "FaceDrivenTask::getFaceDrivenResultSuccess, result = $msg")
                    // Still running: poll again after a sixth of the latest estimate, at least
                    // 3000 ms.
                    mService.getFaceDrivenResult(taskId!!, (estimatedWaitMillis / 6).coerceAtLeast(3000L))
                }
            }
        } else if (response.code == CloudErrorCode.TIMEOUT_RETRY.code) {
            val msg = "code=${response.code}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->getFaceDrivenResultSuccess, cause=$msg")
            failTask(-6, msg)
        } else if (response.code == CloudErrorCode.NO_FACE_DETECTED.code ||
            response.code == CloudErrorCode.FACE_ANGLE_ERROR.code) {
            // Face problems keep the server's code and ask for a new picture.
            val errCode = response.code
            val msg = "picture need reselect"
            failTask(errCode, msg)
        } else {
            // 未知错误，直接标记失败
            val msg = "code=${response.code}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->getFaceDrivenResultSuccess, cause=$msg")
            failTask(-8, msg)
        }
    }

    /**
     * The task ends in stage 8 whether or not the cancel succeeded.
     */
    override fun onCancelResponse(response: BaseResponse<Boolean>) {
        if (response.isSuccess() && !response.isEmpty()) {
            Log.d(TAG, "FaceDrivenTask::cancel succeed!")
        } else {
            Log.d(TAG, "FaceDrivenTask::cancelFaceDriven，response = $response")
        }
        ensureCancelState()
    }

    /**
     * Builds the config from imagePath and the result's face videos and audio URL. Output goes to
     * outputDir/<current millis>.mp4, and encoder outcomes are forwarded to listener.
     */
    private fun startBlend(listener: FaceDrivenCallback, watermark: WatermarkParam?) {
        val blendResult = result!!
        val fileName = "${System.currentTimeMillis()}.mp4"
        val outPath = "$outputDir${File.separator}$fileName"
        val config = AnimateBlendConfig(imagePath!!, blendResult.toFaceVideoList(), blendResult.audioUrl, outPath)
        Log.d(TAG, "startBlend: config = $config")
        encoder?.release()
        encoder = AnimateBlendEncoder(context).apply {
            setWatermark(watermark)
            setConfig(config)
            setListener(object : BlendListener {
                override fun onError(errCode: Int, errorMsg: String) {
                    listener.onError(errCode, errorMsg)
                    this@FaceDrivenTask.encoder?.release()
                    this@FaceDrivenTask.encoder = null
                }

                override fun onProgress(progress: Float, curFrame: Int, totalFrame: Int) {
                    listener.onProgress(progress, curFrame, totalFrame)
                }

                override fun onSuccess() {
                    listener.onSuccess(outPath)
                    // The output path is recorded only after the listener has been told of
                    // success.
                    setOutputPath(outPath)
                    this@FaceDrivenTask.encoder?.release()
                    this@FaceDrivenTask.encoder = null
                }
            })
            start()
        }
    }

    /**
     * Only code -6 is retried. While retryCount is 0 or 1 it polls again after max(estimate/6,
     * 3000) ms and returns, so the third consecutive -6 reaches onFailure. Every other code fails
     * at once.
     */
    private fun failTask(code: Int, msg: String) {
        if (code == -6) {
            if (retryCount < 2) {
                // the result query failed, poll again
                retryCount++
                mService.getFaceDrivenResult(taskId!!, (estimatedWaitMillis / 6).coerceAtLeast(3000L))
                return
            }
        }
        callback?.onFailure(this, code, msg)
    }

    private fun setEstimatedWait(estimatedTime: Long) {
        estimatedWaitMillis = estimatedTime
        callback?.onWaitTime(estimatedTime)
    }

    /**
     * Moves to stage 8 and notifies only once, because repeated calls find priority already at 8.
     */
    fun ensureCancelState() {
        if (priority != 8) {
            updateTaskPriority(8)
            progressListener?.invoke(priority, this@FaceDrivenTask)
        }
    }

    /**
     * fun->requestFaceDriven 任务执行
     */
    private suspend fun runStart(
        srcImagePath: String,
        targetWidth: Int,
        targetHeight: Int,
        targetSize: Long
    ) {
        // Each processor must accept the current path, or the task fails with -5. A transformed
        // path is adopted only if it is non-empty, different and exists; otherwise return@forEach
        // moves to the next processor with the old path.
        var transformPath: String = srcImagePath
        listeners?.forEach {
            if (!it.accepts(transformPath)) {
                failTask(-5, "file does not exist!")
                return
            }
            val currentPath = it.transform(transformPath)
            if (!TextUtils.isEmpty(currentPath) && currentPath != transformPath) {
                val isFile = File(currentPath!!).exists()
                if (!isFile) {
                    return@forEach
                }
                transformPath = currentPath
            }
        }
        val isTransformed = transformPath != srcImagePath
        val inFile = if (isTransformed) File(transformPath) else File(srcImagePath)
        updateTaskPriority(1)
        progressListener?.let { it(priority, this@FaceDrivenTask) }
        callback?.onStart()
        // Stops if the task was moved to stage 8 in the meantime; the same check runs again after
        // compression.
        if (priority == 8) {
            return
        }
        if (!inFile.exists()) {
            failTask(-1, "file does not exist!")
            return
        }
        // Compresses to the requested resolution, JPEG format and byte size.
        val file: File =
            Compressor.compress(context, inFile) {
                resolution(targetWidth, targetHeight)
                format(Bitmap.CompressFormat.JPEG)
                size(targetSize)
            }
        if (priority == 8) {
            return
        }
        var compressFile = file
        // The callback may substitute the file: its first returned path is used only if it is
        // non-empty and exists.
        val listFile = callback?.filterUrls(listOf(compressFile.absolutePath))
        if (!listFile.isNullOrEmpty()) {
            val newPath = listFile[0]
            if (!TextUtils.isEmpty(newPath)) {
                val newFile = File(newPath)
                if (newFile.exists()) {
                    compressFile = newFile
                }
            }
        }
        Log.d(
            "FaceDrivenTask",
            "final upload path=" + compressFile.absolutePath + ",size=" + compressFile.length()
        )
        imagePath = compressFile.absolutePath
        // The key comes from the compressed file, so the same compressed image finds the same
        // cache entry.
        jobId = CacheHelper.fileKey(compressFile.absoluteFile) + "_driven"
        // check cache
        val cacheData = CacheHelper.getCache(context, jobId, CacheData::class.java)
        // A cached URL younger than 43200000 ms (12 hours) skips the upload: stage 3 is reported
        // with that URL and the job is requested directly.
        if (cacheData != null && System.currentTimeMillis() - cacheData.t <
            43200000L && !TextUtils.isEmpty(cacheData.url)
        ) {
            updateTaskPriority(3)
            progressListener?.let { it(priority, this@FaceDrivenTask) }
            callback?.let {
                it.onResultUrls(
                    resultUrls,
                    listOf(compressFile.absolutePath),
                    listOf(cacheData.url)
                )
            }
            mService.requestFaceDriven(
                context,
                userId!!,
                signKey!!,
                templateId!!,
                cacheData.url,
                requestCallback
            )
            return
        }
        // Expired or URL-less entries are removed before the upload path is tried.
        if (cacheData != null) {
            CacheHelper.removeCache(context, jobId)
        }
        // Uploads only when findCachedFile yields a path; stage 2 is reported first, and the
        // outcome arrives in onUploadResponse or onUploadError.
        val filePath = CacheHelper.findCachedFile(compressFile.absolutePath, "files", jobId.toString())
        if (filePath != null && jobId != null) {
            updateTaskPriority(2)
            progressListener?.let { it(priority, this@FaceDrivenTask) }
            callback?.let { it.onUrlsUpdated(resultUrls, listOf(compressFile.absolutePath)) }
            mService.uploadImage(context, filePath)
            return
        }
        Log.e("FaceDrivenTask", "FaceDrivenTask::Error! fun->requestFaceDriven params error, finish")
        failTask(-1, "internal error!")
    }

    /**
     * 压缩图片后在主线程执行 blend
     */
    private suspend fun runEncode(
        srcImagePath: String,
        encodeListener: FaceDrivenCallback,
        watermarkParam: WatermarkParam?
    ) {
        // Fixed limits: 1280x1280 pixels, JPEG, and 1024*1024 = 1048576 bytes.
        val file: File =
            Compressor.compress(context, File(srcImagePath)) {
                resolution(1280, 1280)
                format(Bitmap.CompressFormat.JPEG)
                size(1024 * 1024L)
            }
        imagePath = file.absolutePath
        if (imagePath.isNullOrEmpty()) {
            encodeListener.onError(-1, "blend image invalid")
            return
        }

        // startBlend runs on the main dispatcher after compression and needs result to be set
        // already.
        withContext(Dispatchers.Main) {
            startBlend(encodeListener, watermarkParam)
        }
    }

    companion object {
        private const val TAG = "FaceDrivenTask"
    }

}
