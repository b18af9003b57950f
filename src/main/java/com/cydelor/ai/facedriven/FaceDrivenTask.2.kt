package com.cydelor.ai.facedriven

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiTaskBase
import com.cydelor.ai.base.StringProcessor
import com.cydelor.ai.constants.CloudErrorCode
import com.cydelor.ai.constants.JobStatus
import com.cydelor.faceanimtool.encoder.AnimateBlendConfig
import com.cydelor.faceanimtool.encoder.AnimateBlendEncoder
import com.cydelor.faceanimtool.encoder.BlendListener
import com.cydelor.faceanimtool.encoder.WatermarkParam
import java.io.File
import java.net.SocketTimeoutException

/**
 * Runs upload, job request, result polling and then the local blend. Stages are marked through
 * priority: 3 after upload, 4 after the job is accepted, 8 when canceled.
 */
class FaceDrivenTask: AiTaskBase(), FaceDrivenCallback2 {

    private lateinit var context: Context
    private lateinit var mService: FaceDrivenServer
    private var outputDir: String? = null

    private var imagePath: String? = null
    private var retryCount = 0
    private var canceled = false

    private var jobId: String? = null
    private var frameCount = 0
    private var listeners: List<StringProcessor>? = null

    private var result: BlendResult? = null
    private var estimatedWaitMillis = 0L

    var progressListener: ((Int, FaceDrivenTask) -> Unit)? = null

    private var encoder: AnimateBlendEncoder? = null

    override fun onCancelError(throwable: Throwable) {
        val msg = throwable.message ?: "Unknown"
        Log.e(TAG, "FaceDrivenTask::Error! fun->cancelFaceDrivenFailure, cause=$msg")
        // Reports the failure first, then still moves the task into the canceled state.
        failTask(-10, msg)
        ensureCancelState()
    }

    override fun onUploadError(throwable: Throwable) {
        Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenFailure, throwable = $throwable")
        // Timeouts are reported as -4 here and in onRequestError; other errors use a
        // stage-specific code.
        if (throwable is SocketTimeoutException) {
            failTask(-4, "timeout")
        } else {
            failTask(-2, throwable.message ?: "Unknown")
        }
    }

    override fun onUploadResponse(response: BaseResponse2<List<String>>) {
        if (!response.isSuccess() || response.isEmpty2()) {
            val msg = "code=${response.code}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->uploadFaceImageSuccess, cause= $msg")
            failTask(-2, msg)
            return
        }

        // isEmpty2 was checked above, so the list has at least one id; only the first one is used.
        val imageId = response.data!![0]
        updateTaskPriority(3)
        progressListener?.invoke(priority, this@FaceDrivenTask)
        imagePath?.let {
            val imagePathList = listOf(it)
            callback?.onResultUrls(resultUrls, imagePathList, listOf(imageId))
        }

        // resultUrl, taskId and status must already be set here, or the !! throws.
        mService.requestFaceDriven(resultUrl!!, taskId!!, status!!, imageId)
    }

    override fun onRequestError(throwable: Throwable) {
        Log.e(TAG, "FaceDrivenTask::Error! fun->requestFaceDrivenFailure, throwable = $throwable")
        if (throwable is SocketTimeoutException) {
            failTask(-4, "timeout")
        } else {
            failTask(-3, throwable.message ?: "Unknown")
        }
    }

    override fun onRequestResponse(response: BaseResponse2<BlendJob>) {
        // A repeated response after the job was accepted is ignored, so polling is not started
        // twice.
        if (priority >= 4) {
            return
        }
        if (response.isSuccess() && !response.isEmpty2()) {
            templateId = response.data!!.jobId
            updateTaskPriority(4)
            progressListener?.invoke(priority, this@FaceDrivenTask)

            callback?.onReady(this@FaceDrivenTask)

            val waitTime = response.data!!.waitTime

            if (estimatedWaitMillis == 0L) {
                setEstimatedWait(if (waitTime > 0) (waitTime * 1000).toLong() else 15000L)
                // First poll delay. Example: waitTime 20 gives 20000 ms; with frameCount 4 that is
                // 20000 / 4 / 5 = 1000 ms.
                val delayMills = estimatedWaitMillis / frameCount / 5
                mService.getFaceDrivenResult(taskId!!, delayMills)
                return
            }

            // Later polls wait a sixth of the estimate, never under 3 s. Example: 30000 gives 5000
            // ms; 12000 gives 3000 ms.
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

    override fun onResultError(throwable: Throwable) {
        val msg = throwable.message ?: "Unknown"
        Log.e(TAG, "FaceDrivenTask::getFaceDrivenResultFailure, cause=$msg")
        failTask(-6, msg)
    }

    override fun onResultResponse(response: BaseResponse2<BlendResult>) {
        if (response.isSuccess() && !response.isEmpty2()) {
            //收到结果消息，下次重试次数清0
            retryCount = 0
            // A waitTime of zero or less keeps the previous estimate.
            if (response.data!!.waitTime > 0) {
                //更新任务预估等待时间
                val waitTime = response.data!!.waitTime
                setEstimatedWait((waitTime * 1000).toLong())
            }

            val msg = "c=${BaseResponse2.C_SUCCESS}, status=${response.data?.jobStatus}, msg=${response.message}"
            when (response.data?.jobStatus) {
                JobStatus.SUCCESS.state -> {
                    result = response.data
                    // The result is stored before blending, because startBlend reads it. Progress
                    // is re-sent only when the blend succeeds, with priority unchanged.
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
                    // Any other status means the job is still running, so poll again.
                    mService.getFaceDrivenResult(taskId!!, (estimatedWaitMillis / 6).coerceAtLeast(3000L))
                }
            }
        } else if (response.code == CloudErrorCode.TIMEOUT_RETRY.code) {
            val msg = "code=${response.code}, msg=${response.message}"
            Log.e(TAG, "FaceDrivenTask::Error! fun->getFaceDrivenResultSuccess, cause=$msg")
            // Goes through failTask with -6, which re-polls up to twice before reporting.
            failTask(-6, msg)
        } else if (response.code == CloudErrorCode.NO_FACE_DETECTED.code ||
            response.code == CloudErrorCode.FACE_ANGLE_ERROR.code) {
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

    override fun onCancelResponse(response: BaseResponse2<Boolean>) {
        if (response.isSuccess() && !response.isEmpty2()) {
            Log.d(TAG, "FaceDrivenTask::cancel succeed!")
        } else {
            Log.d(TAG, "FaceDrivenTask::cancelFaceDriven，response = $response")
        }
        // The canceled state is applied whether or not the server confirmed the cancel.
        ensureCancelState()
    }

    /**
     * Needs result and imagePath set. The output file is named after the current millis inside
     * outputDir, and any earlier encoder is released first.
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
                    // The encoder is released and cleared after the caller is told, on both the
                    // error and the success path.
                    this@FaceDrivenTask.encoder?.release()
                    this@FaceDrivenTask.encoder = null
                }

                override fun onProgress(progress: Float, curFrame: Int, totalFrame: Int) {
                    listener.onProgress(progress, curFrame, totalFrame)
                }

                override fun onSuccess() {
                    listener.onSuccess(outPath)
                    setOutputPath(outPath)
                    this@FaceDrivenTask.encoder?.release()
                    this@FaceDrivenTask.encoder = null
                }
            })
            start()
        }
    }

    /**
     * Only -6 is retried. retryCount resets on every successful result response, so a third
     * consecutive failure is reported.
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

    /**
     * Every new estimate is also passed on to the callback.
     */
    private fun setEstimatedWait(estimatedTime: Long) {
        estimatedWaitMillis = estimatedTime
        callback?.onWaitTime(estimatedTime)
    }

    /**
     * Repeat calls do nothing; priority 8 is set and reported only once.
     */
    fun ensureCancelState() {
        if (priority != 8) {
            updateTaskPriority(8)
            progressListener?.invoke(priority, this@FaceDrivenTask)
        }
    }

    companion object {
        private const val TAG = "FaceDrivenTask"
    }

}
