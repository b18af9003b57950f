/*
 * Runs one image-generation job from local pictures to a result URL or a downloaded file.
 * startTask compresses the pictures on an IO coroutine, then reuses cached remote URLs or uploads
 * the pictures, and then asks AIGCServer to create the job. Server replies come back through the
 * AigcCallback overrides, which AIGCServer calls once setCallback(this) has run. After the job id
 * is known, a Handler on the main looper ticks a simulated progress value and polls for the result
 * until it succeeds, fails or runs out of retries. The base-class field priority holds the stage
 * number, from 1 to 8. finishTask sets 8, detaches every callback and clears the shared lists, and
 * the coroutine checks for 8 so it stops early. setup must run before any other entry point,
 * because mService is lateinit.
 */
package com.cydelor.ai.aigc

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.cydelor.ai.base.AiTaskBase
import com.cydelor.ai.base.StringProcessor
import com.cydelor.ai.common.CacheHelper
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.compressor.constraint.format
import com.cydelor.ai.compressor.constraint.resolution
import com.cydelor.ai.compressor.constraint.size
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import java.io.File
import java.net.SocketTimeoutException

/**
 * Results of upload, enqueue, poll and cancel calls arrive in the AigcCallback overrides below.
 * The job id is kept in templateId and the user id in statusMessage, and every later server call
 * needs both.
 */
class AIGCTask(mContext: Context) : AiTaskBase(), AigcCallback {
    /**
     * Passed to every service, compressor and cache call in this class.
     */
    private val appContext = mContext
    /**
     * Assigned only in setup. Calling startTask, resumeTask, cancelTask or finishTask before setup
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mService: AIGCServer

    private val interceptors = arrayListOf<StringProcessor>()

    /**
     * Ceiling for the simulated progress ticks. setup sets it to 90 when a download follows and to
     * 95 otherwise. The remaining range is covered by the download or by the final jump to 100.
     */
    private var maxProgress = 90
    /**
     * A value of 0 means no server estimate has been received yet. onRequestSuccess starts the
     * progress timer and the first poll only while it is 0.
     */
    private var waitTime = 0L // 单位：毫秒

    /**
     * Pairs of cache key and remote URL, in the same order as compressedFiles, minus files whose
     * upload part could not be built. An empty URL marks
     * a file that still has to be uploaded; onUploadSuccess fills those slots in order.
     */
    private val uploadedUrls = arrayListOf<Pair<String, String>>()

    /// 需要上传、压缩的图片，初始化为传入的待上传文件，压缩后更替为cache文件
    private val compressedFiles = arrayListOf<File>()

    /**
     * Called with the new stage number and this task each time a stage from 1 to 8 is announced.
     */
    var progressListener: ((Int, AIGCTask) -> Unit)? = null

    private var needsDownload = false
    private var outputDir: String? = null
    /**
     * Must be non-null when needsDownload is true, because downloadVideo dereferences it with !!.
     */
    private var downloader: Downloader? = null
    /**
     * Progress value captured when the result succeeds. The download's 0 to 100 percent is mapped
     * onto the range between this value and 100.
     */
    private var progressBase = 0f
    /**
     * While this is true, TaskHandler stores tick and poll work in the two pending runnables
     * instead of running it.
     */
    private var deferred = false
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null
    /**
     * Bound to the main looper, so progress ticks, polls and the callbacks they fire run on the
     * main thread.
     */
    private val progressHandler: TaskHandler = TaskHandler(Looper.getMainLooper())


    /**
     * Appends to the existing list. Earlier entries are kept and duplicates are not filtered out.
     */
    fun addInterceptors(interceptors: List<StringProcessor>) {
        this.interceptors.addAll(interceptors)
    }

    /**
     * Saves the result to outputDir plus a separator plus the current time in milliseconds plus
     * ".png". The stage is 5 while downloading and 6 once the file is saved. A failed download
     * ends the task with code -9.
     */
    private fun downloadVideo(url: String) {
        Log.d(LOG_TAG, "AIGCTask::download video url=$url")
        val vidName = System.currentTimeMillis().toString() + ".png"
        val filePath = outputDir + File.separator + vidName

        priority = 5
        progressListener?.invoke(priority, this@AIGCTask)

        downloader!!.download(url, filePath, object : DownloadListener {
            override fun onStart() {
                Log.d(LOG_TAG, "AIGCTask::download start url=$url")
            }

            override fun onProgress(progress: Int) {
                // Example: progressBase 60 and a download at 50 percent give 60 + 40 × 0.5 = 80.
                this@AIGCTask.progress =
                    progressBase + (100 - progressBase) * (progress.toFloat()) / 100f
                callback?.onProgress(this@AIGCTask.progress)
            }

            override fun onFailure(msg: String?) {
                val errMsg = msg ?: "Unknown"
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->downloadVideo, download video failure, msg=$errMsg"
                )
                handleFailure(-9, errMsg)
            }

            override fun onFinish(savePath: String?) {
                // A null save path is treated as a failure and goes through onFailure.
                if (savePath == null) {
                    onFailure("save failed!")
                    return
                }
                Log.d(LOG_TAG, "AIGCTask::download save path=$savePath")
                priority = 6
                progressListener?.invoke(priority, this@AIGCTask)

                // The callback notifications run before finishTask, because finishTask calls
                // attachCallback(null) and later notifications would reach no listener.
                this@AIGCTask.progress = 100f
                callback?.onProgress(this@AIGCTask.progress)
                callback?.onStatus(savePath)
                this@AIGCTask.resultUrl = savePath
                callback?.onFinish()
                finishTask()
            }

        })
    }

    /**
     * Counts consecutive -6 failures. onResultSuccess resets it to 0 on any reply with code 200
     * and non-null data.
     */
    private var retryCount = 0

    /**
     * Code -6 is the only code that is retried. Retry 1 and retry 2 each schedule a fresh poll
     * 1000 ms later, and a third -6 in a row reports the error. Every other code stops both
     * timers, reports the error and finishes the task.
     */
    private fun handleFailure(errCode: Int, msg: String) {
        if (errCode == -6) {
            if (retryCount < 2) {
                // Removing queued polls first keeps at most one poll pending.
                progressHandler.removeMessages(msgPoll)
                progressHandler.sendEmptyMessageDelayed(msgPoll, 1000)
                retryCount++

            } else {
                progressHandler.removeMessages(msgProgress)
                progressHandler.removeMessages(msgPoll)

                // The error goes out before finishTask, because finishTask detaches the callback.
                callback?.onError(errCode, msg)
                finishTask()
            }

        } else {
            progressHandler.removeMessages(msgProgress)
            progressHandler.removeMessages(msgPoll)

            callback?.onError(errCode, msg)
            finishTask()
        }
    }

    /**
     * Does nothing unless both the job id and the user id are set. No further poll is scheduled in
     * that case, because rescheduling happens only in the result callbacks.
     */
    private fun pollResult() {
        if (!templateId.isNullOrEmpty() && !statusMessage.isNullOrEmpty()) {
            mService.requestAIGCResult(appContext, statusMessage!!, templateId!!)
        }
    }

    /**
     * Handles two message kinds. msgProgress adds 0.2 to progress and schedules itself again, and
     * msgPoll asks the server for the job result.
     */
    private inner class TaskHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                msgProgress -> {
                    if (deferred) {
                        pendingProgressTask = Runnable {
                            progress += 0.2f
                            callback?.onProgress(progress)
                            if (progress < maxProgress) {
                                // With waitTime 30000 and maxProgress 90, the delay is 30000 / 90
                                // = 333 (integer division), then 333 / 5 = 66 ms. The 450 ticks of
                                // 0.2 needed to reach 90 take about 29.7 s, close to the server
                                // estimate.
                                sendEmptyMessageDelayed(msgProgress, waitTime / maxProgress / 5)
                            }
                        }
                        return
                    }

                    progress += 0.2f
                    callback?.onProgress(progress)
                    // Ticking stops once progress reaches maxProgress. The jump to 100 comes only
                    // from the success or download path.
                    if (progress < maxProgress) {
                        sendEmptyMessageDelayed(msgProgress, waitTime / maxProgress / 5)
                    }
                }
                msgPoll -> {
                    if (deferred) {
                        pendingPollTask = Runnable {
                            pollResult()
                        }

                        return
                    }
                    pollResult()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Also tells the callback, so the UI can show the new estimate.
     */
    private fun setWaitTime(timeMS: Long) {
        waitTime = timeMS
        callback?.onWaitTime(timeMS)
    }

    /**
     * Reattaches to a job that already exists. It runs only while priority is 0, skips
     * compression, upload and enqueue, and goes straight to stage 4 with a result request. Later
     * polls are scheduled by onResultSuccess.
     */
    fun resumeTask(jobId: String?, userid: String) {
        if (priority != 0) {
            return
        }

        // An empty job id ends the task with code -1 through handleFailure.
        if (jobId.isNullOrEmpty()) {
            handleFailure(-1, "invalid parameter")
            return
        }

        if (needsDownload && (outputDir.isNullOrEmpty())) {
            handleFailure(-1, "invalid parameter")
            return
        }

        // Example: "/data/out/" becomes "/data/out", so downloadVideo does not produce a doubled
        // separator.
        if (needsDownload && (outputDir!!.endsWith(File.separator))) {
            outputDir = outputDir!!.substring(0, outputDir!!.length - 1)
        }

        // pollResult and cancelTask both need this pair to talk to the server.
        templateId = jobId
        statusMessage = userid
        mService.setCallback(this)
        priority = 4
        mService.requestAIGCResult(appContext, userid, jobId)
    }

    /**
     * Runs only while priority is 0 or below. The default targets are 1280×1280 pixels and 1024 ×
     * 1024 bytes per compressed picture.
     */
    fun startTask(
        srcImagesPath: List<String>,
        params: HashMap<String, String>,
        targetWidth: Int = 1280,
        targetHeight: Int = 1280,
        targetSize: Long = 1024L * 1024L
    ) {
        // A positive stage means the task is already running or finished, so a second start is
        // ignored.
        if (priority > 0) {
            return
        }

        if (needsDownload && (outputDir.isNullOrEmpty())) {
            handleFailure(-1, "invalid parameter")
            return
        }

        if (needsDownload && (outputDir!!.endsWith(File.separator))) {
            outputDir = outputDir!!.substring(0, outputDir!!.length - 1)
        }

        // Any missing file aborts with -1. An empty path list passes this check, leaves no file to
        // upload, and goes straight to the request with an empty URL list.
        if (params.isEmpty() || taskId.isNullOrEmpty()) {
            handleFailure(-1, "invalid parameter")
            return
        } else {
            for (it in srcImagesPath) {
                val file = File(it)
                if (!file.exists()) {
                    handleFailure(-1, "invalid parameter")
                    return
                }
            }
        }
        // The original paths are kept for the onResultUrls call in onUploadSuccess.
        resultUrls.clear()
        resultUrls.addAll(srcImagesPath)
        mService.setCallback(this)

        compressedFiles.clear()
        // Everything below runs on an IO thread. The callbacks onStart, filterUrls, onUrlsUpdated
        // and onResultUrls fire there, while the Handler-driven callbacks fire on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            srcImagesPath.forEach {
                compressedFiles.add(File(it))
            }

            priority = 1
            progressListener?.invoke(priority, this@AIGCTask)

            callback?.onStart()
            // Stage 8 means finishTask ran, for example through cancelTask on another thread, so
            // the coroutine stops.
            if (priority == 8) {
                return@launch
            }

            for (i in compressedFiles.indices) {
                // The stage is read under the same lock that finishTask holds while clearing the
                // list, so index i stays valid as long as stage 8 has not been seen.
                val file: File = synchronized(compressedFiles) {
                    if (priority == 8) {
                        return@launch
                    }
                    compressedFiles[i]
                }

                // Scales each picture to fit the target resolution, re-encodes it as JPEG and
                // limits it to targetSize bytes.
                val cmpF = Compressor.compress(appContext, file) {
                    resolution(targetWidth, targetHeight)
                    format(Bitmap.CompressFormat.JPEG)
                    size(targetSize)
                }
                synchronized(compressedFiles) {
                    if (priority == 8) {
                        return@launch
                    }
                    // Replaces the entry at the same index, so the list keeps the order of
                    // srcImagesPath.
                    compressedFiles[i] = cmpF
                }
            }
            if (priority == 8) {
                return@launch
            }

            // The callback can return a replacement path per index. A null or empty entry, or a
            // path that does not exist, keeps the compressed file.
            val filteredPaths = callback?.filterUrls(
                compressedFiles
                    .map {
                        it.absolutePath
                    }
            )
            filteredPaths?.let {
                for (i in filteredPaths.indices) {
                    if (!filteredPaths[i].isNullOrEmpty()) {
                        val file = File(filteredPaths[i])
                        if (file.exists()) {
                            compressedFiles[i] = file
                        }
                    }
                }
            }


            // Each file's cache entry is reused only if it has a URL and is younger than 43200000
            // ms, which is 12 hours. Otherwise the stale entry is removed and the file is queued
            // for upload.
            val waitUploadedFiles = arrayListOf<Pair<String, String>>()
            compressedFiles.forEach { f ->
                val cacheKey = CacheHelper.cacheKey(f) + "_fusion"
                val cache = CacheHelper.getCache(appContext, cacheKey, CacheData::class.java)
                if (cache == null
                    || System.currentTimeMillis() - cache.t >= 43200000L
                    || cache.url.isNullOrEmpty()
                ) {
                    // 删除旧的缓存
                    if (cache != null) {
                        CacheHelper.removeCache(appContext, cacheKey)
                    }
                    waitUploadedFiles.add(Pair(cacheKey, f.absolutePath))
                    // The empty URL is a placeholder that keeps uploadedUrls in file order for
                    // onUploadSuccess.
                    uploadedUrls.add(Pair(cacheKey, ""))
                } else {
                    uploadedUrls.add(Pair(cacheKey, cache.url!!))
                }
            }

            if (waitUploadedFiles.size > 0) {
                val waitUploadedParts = arrayListOf<MultipartBody.Part>()
                waitUploadedFiles.forEach { pair ->
                    try {
                        // Builds a multipart part under the form field "files", passing the cache
                        // key along with the file path.
                        val imgPart = CacheHelper.createPart(pair.second, "files", pair.first)
                        waitUploadedParts.add(imgPart)
                    } catch (e: NullPointerException) {
                        // 跳过无法创建的文件
                        uploadedUrls.remove(Pair(pair.first, ""))
                    }
                }

                // Every part failed to build, so nothing can be uploaded and the task ends with
                // -1.
                if (waitUploadedParts.isEmpty()) {
                    Log.e(LOG_TAG, "AIGCTask::Error! fun->requestAIGC params error, finish")
                    handleFailure(-1, "internal error!")
                    return@launch
                }

                priority = 2
                progressListener?.invoke(priority, this@AIGCTask)
                callback?.onUrlsUpdated(srcImagesPath, compressedFiles.map { it.absolutePath })
                callback?.onEvent("AIface_loadingPage_upload")
                // The outcome arrives in onUploadSuccess or onUploadFailure.
                mService.uploadFaceImage(appContext, statusMessage!!, waitUploadedParts)

            } else {
                // Every file had a fresh cached URL, so the upload stage is skipped.
                priority = 3
                progressListener?.invoke(priority, this@AIGCTask)
                callback?.onResultUrls(srcImagesPath,
                    compressedFiles.map { it.absolutePath },
                    uploadedUrls.map { it.second })

                // The outcome arrives in onRequestSuccess or onEnqueueFailure.
                mService.requestAIGC(
                    appContext,
                    statusMessage!!,
                    params,
                    uploadedUrls.map { it.second }
                )
            }
        }
    }

    /**
     * Each returned URL fills the next empty slot in order and is cached with the current time.
     * Example: slots (k1,""),(k2,"u2"),(k3,"") and d = [a, b] become (k1,a),(k2,u2),(k3,b). URLs
     * beyond the empty slots match nothing, and slots left empty are sent as empty strings.
     */
    override fun onUploadSuccess(response: Response<UploadImageResponse>?) {
        response?.body()?.let { body ->
            if (body.c == 200 && body.d.isNotEmpty()) {
                body.d.forEach { url ->
                    for (idx in 0..uploadedUrls.size - 1) {
                        if (uploadedUrls[idx].second.isEmpty()) {
                            val cacheKey = uploadedUrls[idx].first
                            uploadedUrls[idx] = Pair(cacheKey, url)
                            CacheHelper.putCache(
                                appContext,
                                cacheKey,
                                CacheData(url, cacheKey, System.currentTimeMillis())
                            )
                            // Moves on to the next returned URL after one slot has been filled.
                            return@forEach
                        }
                    }
                }
                priority = 3
                progressListener?.invoke(priority, this@AIGCTask)
                callback?.onResultUrls(
                    resultUrls,
                    compressedFiles.map { it.absolutePath },
                    uploadedUrls.map { it.second }
                )
                // The params used here is the field set in setup, not the map passed to startTask.
                mService.requestAIGC(
                    appContext,
                    statusMessage!!,
                    params,
                    uploadedUrls.map { it.second }
                )

            } else {
                // The summary becomes the message for error -2.
                val urlsStr = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                callback?.onEvent("AIface_loadingPage_upload_failed", urlsStr)
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->uploadFaceImageSuccess, cause= $urlsStr"
                )
                handleFailure(-2, urlsStr)
            }

        } ?: run {
            // Tells a missing response apart from a response with no body when building the
            // message.
            val errStr = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }

            callback?.onEvent("AIface_loadingPage_upload_failed", errStr)
            Log.e(
                LOG_TAG,
                "AIGCTask::Error! fun->uploadFaceImageSuccess, case=$errStr"
            )
            handleFailure(-2, errStr)
        }
    }

    /**
     * A socket timeout gives error -4. Any other throwable gives -2, with its message or
     * "Unknown".
     */
    override fun onUploadFailure(throwable: Throwable?) {
        Log.e(LOG_TAG, "AIGCTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        if (throwable is SocketTimeoutException) {
            callback?.onEvent("AIface_loadingPage_upload_failed", "timeout")
            handleFailure(-4, "timeout")
        } else {
            val errMsg = throwable?.message ?: "Unknown"
            callback?.onEvent("AIface_loadingPage_upload_failed", errMsg)
            handleFailure(-2, errMsg)
        }
    }

    override fun onRequestSuccess(response: Response<AIGCResponse>?) {
        // Once stage 4 is reached, the job id is known and further enqueue replies are ignored, so
        // timers are not started twice.
        if (priority >= 4) return

        response?.body()?.let { body ->
            val data = body.d
            if (body.c == 200 && data?.jobId != null) {
                templateId = data.jobId
                if (templateId != null) {
                    priority = 4
                    progressListener?.invoke(priority, this@AIGCTask)
                    callback?.onTaskCreated(this@AIGCTask)

                    val waitSeconds = data.waitTime
                    if (waitTime == 0L) {
                        // 默认30s
                        setWaitTime(if (waitSeconds > 0) (waitSeconds * 1000).toLong() else 30000L)
                        progressHandler.sendEmptyMessageDelayed(
                            msgProgress,
                            waitTime / maxProgress / 5
                        )
                        // The first poll comes at a third of the estimate, for example 10000 ms
                        // when the estimate is 30000.
                        progressHandler.sendEmptyMessageDelayed(msgPoll, waitTime / 3)

                    } else {
                        // waitTime was already set, so the progress timer is not started. Example:
                        // a waitTime of 12000 gives 2000, which is raised to 3000 ms.
                        val mPollTime = (waitTime / 6).coerceAtLeast(3000L)
                        progressHandler.sendEmptyMessageDelayed(msgPoll, mPollTime)
                    }
                }

            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code) {
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->requestAIGCSuccess, body.c=1011, msg=${body.m}"
                )
                // All pending ticks and polls are dropped before the error is reported.
                progressHandler.removeCallbacksAndMessages(null)
                callback?.onEvent("AIface_loadingPage_no_face_server")
                handleFailure(
                    -5,
                    "body.c=1011, msg=${body.m}"
                )

            } else if (body.c == TencentErrorCode.ENQUEUE_LIMIT.code) {
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->requestAIGCSuccess, body.c=1002, msg=${body.m}"
                )
                callback?.onEvent("AIface_loadingPage_upload_noline")
                // The enqueue-limit reply ends the task with -7. It is not retried.
                handleFailure(-7, "body.c=1002, msg=${body.m}")
            } else {
                val bodyTip = if (data == null) {
                    "code=" + body.c + ", d=null, msg=" + body.m
                } else if (data.jobId == null) {
                    "code=" + body.c + ", jobId=null, msg=" + body.m
                } else {
                    "code=" + body.c + ", jobId=" + data.jobId + ", msg=" + body.m
                }
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->requestAIGCSuccess, cause=$bodyTip"
                )
                // Ends the task, because -3 is not one of the retried codes.
                handleFailure(-3, bodyTip)
            }

        } ?: run {
            val errStr = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }
            Log.e(LOG_TAG, "AIGCTask::Error! fun->requestAIGCSuccess, case=$errStr")
            handleFailure(-3, errStr)
        }
    }

    /**
     * A socket timeout gives error -4. Any other throwable gives -3.
     */
    override fun onEnqueueFailure(throwable: Throwable?) {
        Log.e(
            LOG_TAG,
            "AIGCTask::Error! fun->requestAIGCFailure, throwable = $throwable"
        )
        if (throwable is SocketTimeoutException) {
            callback?.onEvent("AIface_loadingPage_enqueue_failed", "timeout")
            handleFailure(-4, "timeout")
        } else {
            val errMsg = throwable?.message ?: "Unknown"
            callback?.onEvent("AIface_loadingPage_enqueue_failed", errMsg)
            handleFailure(-3, errMsg)
        }
    }

    override fun onResultFailure(throwable: Throwable?) {
        val description = throwable?.message ?: "Unknown"
        Log.e(LOG_TAG, "AIGCTask::getAIGCResultFailure, cause=$description")
        // Code -6 leads to up to two more polls before the task ends.
        handleFailure(-6, description)
    }

    override fun onCancelFailure(throwable: Throwable?) {
        val c = throwable?.message ?: "Unknown"
        Log.e(LOG_TAG, "AIGCTask::Error! fun->cancelAIGCFailure, cause=$c")
        // handleFailure already calls finishTask. The second call returns at once because the
        // stage is 8.
        handleFailure(-10, c)
        finishTask()
    }

    /**
     * The server cancel is only sent when a job id and a user id are known. The local timers
     * always stop. Stage 7 is only set when the stage is lower, so a finished task stays at 8.
     * When a server cancel is sent, finishTask runs from onCancelSuccess or onCancelFailure;
     * otherwise it runs here.
     */
    fun cancelTask() {
        if (!templateId.isNullOrEmpty() && !statusMessage.isNullOrEmpty()) {
            mService.cancelAIGC(appContext, templateId!!, statusMessage!!)
        }

        progressHandler.removeCallbacksAndMessages(null)
        if (priority < 7) {
            priority = 7
            progressListener?.invoke(priority, this@AIGCTask)
        }
        if (templateId.isNullOrEmpty() || statusMessage.isNullOrEmpty()) {
            finishTask()
        }
    }

    /**
     * The outcome is only logged, and the task finishes in every branch.
     */
    override fun onCancelSuccess(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(LOG_TAG, "AIGCTask::cancelAIGC，response=null")
        } else if (response.body() == null) {
            Log.d(LOG_TAG, "AIGCTask::cancelAIGC，body=null")
        } else {
            val body = response.body()!!
            if (body.c == 200) {
                Log.d(LOG_TAG, "AIGCTask::cancel succeed!")
            } else {
                Log.d(
                    LOG_TAG,
                    "AIGCTask::body.c=${body.c}, body.m=${body.m}"
                )
            }
        }

        finishTask()
    }

    /**
     * A job status of "success" finishes the task or starts the download. "fail" and "其他错误" end it
     * with errors -5 and -8. Any other status polls again. Server-side codes are retried, ended or
     * passed through, as each branch shows.
     */
    override fun onResultSuccess(response: Response<AIGCResult>?) {
        val body = response?.body()
        if (body != null) {
            val data = body.d
            if (body.c == 200 && data != null) {
                // A reply with code 200 and data ends the run of -6 failures.
                retryCount = 0

                // waitTime 为0时不更新
                if (data.waitTime > 0) {
                    // Later polls are spaced at a sixth of this value, with a minimum of 3000 ms.
                    setWaitTime((data.waitTime * 1000).toLong())
                }

                val msg =
                    "c=200, status=${data.jobStatus}, msg=${body.m}"

                when (data.jobStatus) {
                    "fail" -> {
                        Log.e(
                            LOG_TAG,
                            "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$msg"
                        )

                        progressHandler.removeCallbacksAndMessages(null)

                        handleFailure(-5, msg)

                        return
                    }
                    "其他错误" -> {
                        Log.e(
                            LOG_TAG,
                            "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$msg"
                        )

                        progressHandler.removeCallbacksAndMessages(null)

                        handleFailure(-8, msg)

                        return
                    }
                    "success" -> {
                        // Only the ticks stop. The current progress becomes the base for the
                        // download mapping.
                        progressHandler.removeMessages(msgProgress)
                        progressBase = progress
                        Log.d(LOG_TAG, "AIGCTask::getAIGCResultSuccess output = $data")
                        // Only the first returned URL is reported and downloaded.
                        callback?.onResult(data.responseUrls[0])

                        if (needsDownload) {
                            downloadVideo(data.responseUrls[0])
                        } else {
                            progress = 100f
                            callback?.onProgress(progress)
                            callback?.onFinish()
                            finishTask()
                        }

                        return
                    }
                    else -> {
                    }
                }
                //default
                Log.d(LOG_TAG, "AIGCTask::getAIGCResultSuccess, result = $msg")
                // 不是最终状态，重新轮询
                val cd = (waitTime / 6).coerceAtLeast(3000L)
                // Keeps a single pending poll. Example: waitTime 30000 gives a 5000 ms delay.
                progressHandler.removeMessages(msgPoll)
                progressHandler.sendEmptyMessageDelayed(msgPoll, cd)

            } else if (body.c == TencentErrorCode.TIMEOUT_RETRY.code) {
                // 超时，重试
                val bodyStr = if (data == null) {
                    "code=" + body.c + ", d=null, msg=" + body.m
                } else {
                    "code=" + body.c + ", msg=" + body.m
                }
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$bodyStr"
                )
                // Code -6 goes through the retry path in handleFailure.
                handleFailure(-6, bodyStr)

            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code
                || body.c == TencentErrorCode.FACE_AREA_INVALID.code
                || body.c == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code
                || body.c == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code
            ) {
                // The server code itself is passed as the error code, unlike the negative codes
                // used elsewhere.
                handleFailure(body.c, "picture need reselect")

            } else {
                val bodyStr = if (data == null) {
                    "code=" + body.c + ", d=null, msg=" + body.m
                } else {
                    "code=" + body.c + ", msg=" + body.m
                }
                Log.e(
                    LOG_TAG,
                    "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$bodyStr"
                )
                handleFailure(-8, bodyStr)
            }

        } else {
            val errStr = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }
            Log.e(LOG_TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$errStr")
            // A missing response or body while polling is retried like a network failure.
            handleFailure(-6, errStr)
        }
    }

    /**
     * Must be called before startTask, resumeTask or cancelTask, because it assigns mService.
     * statusMessage receives the user id.
     */
    fun setup(
        service: AIGCServer,
        taskId: String?,
        params: HashMap<String, String>,
        needsDownload: Boolean,
        downloader: Downloader?,
        outputDir: String?,
        userid: String
    ) {
        this@AIGCTask.mService = service
        this@AIGCTask.params = params
        this@AIGCTask.taskId = taskId
        this@AIGCTask.statusMessage = userid

        this@AIGCTask.needsDownload = needsDownload
        this@AIGCTask.downloader = downloader
        // A download takes the last 10 percent. Without one, the progress ticks run up to 95.
        this@AIGCTask.maxProgress = if (needsDownload) 90 else 95
        this@AIGCTask.outputDir = outputDir
    }

    /**
     * Returns at once if the stage is already 8, so repeated calls do nothing. It stops all timers
     * and detaches the service and task callbacks before setting stage 8, so late replies reach no
     * listener. The lists are cleared last, and compressedFiles under the lock the coroutine uses.
     */
    fun finishTask() {
        if (priority == 8) {
            return
        }

        progressHandler.removeCallbacksAndMessages(null)
        mService.setCallback(null)
        attachCallback(null)
        this@AIGCTask.priority = 8
        progressListener?.invoke(priority, this@AIGCTask)

        uploadedUrls.clear()
        synchronized(compressedFiles) {
            compressedFiles.clear()
        }
    }

    /**
     * The two Handler message kinds: progress ticks and result polls.
     */
    companion object {
        private const val LOG_TAG = "AIGCTask"
        private const val msgProgress = 100
        private const val msgPoll = 101
    }
}
