/*
 * Runs a face-fusion job for a set of local images: it prepares and compresses the files, reuses
 * cached remote URLs or uploads the files, then sends the fusion request and handles the server's
 * replies. start does the preparation on the IO dispatcher and ends in either uploadFaceImage or,
 * when every file already has a fresh cached URL, requestFaceFusion. The service reports back
 * through the FaceFusionCallback methods: onUploadSuccess continues to the fusion request, and
 * onEnqueueSuccess records the job id and wait time. Progress is kept in priority, which rises
 * through 1, 2, 3 and 4 and is pushed to progressListener at each step; verifyFinalStage sets it
 * to 8, which start checks so it can stop early. Every failure goes through failTask.
 */
package com.cydelor.ai.facefusion

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiTaskBase
import com.cydelor.ai.base.StringProcessor
import com.cydelor.ai.common.AiTaskCallback
import com.cydelor.ai.common.CacheHelper
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.compressor.constraint.format
import com.cydelor.ai.compressor.constraint.resolution
import com.cydelor.ai.compressor.constraint.size
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.facedriven.CacheData
import java.io.File
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * Receives the new priority value and the task each time a stage is reached.
 */
typealias ProgressListener = (progress: Int, task: FaceFusionTask) -> Unit

/**
 * Shared progress state is the inherited priority, together with templateId, resultUrls and
 * callback from AiTaskBase.
 */
class FaceFusionTask : AiTaskBase(), FaceFusionCallback {

    companion object {
        private const val TAG = "FaceFusionTask"
        /**
         * Compared with the body's c field, not with the HTTP status of the response.
         */
        private const val REQUEST_STATUS_OK = 200
        /**
         * These three are matched exactly against jobStatus in onResultSuccess; any other status
         * is only logged.
         */
        private const val JOB_STATUS_SUCCESS = "处理完成"
        private const val JOB_STATUS_FAILED = "处理失败"
        private const val JOB_STATUS_EXCEPTION = "其他错误"
    }

    /**
     * Used for the cache reads and writes and for compression, so it must be set before start
     * runs.
     */
    private lateinit var context: Context
    /**
     * Working files, one per source path; compression and filterUrls replace entries in place, so
     * indexes stay aligned with urlPairs.
     */
    private lateinit var imageFiles: MutableList<File>

    var progressListener: ProgressListener? = null

    /**
     * Pairs of (cache key, remote URL) in the same order as imageFiles; an empty URL marks a file
     * still waiting for upload.
     */
    private lateinit var urlPairs: MutableList<Pair<String, String>>
    /**
     * Each processor is asked to accept and transform every source path in start.
     */
    private lateinit var taskItems: List<StringProcessor>

    private lateinit var mService: FaceFusionServer
    private var cancelled: Boolean = false
    /**
     * Counts swallowed -6 failures; it is reset only when a result query returns an OK body.
     */
    private var retryCount = 0
    /**
     * Last wait time in milliseconds; 0 means none has been set yet, which picks the branch in
     * onEnqueueSuccess.
     */
    private var waitMillis = 0L
    private var fetchCount = 0

    // Result queries (-6) are retried up to two times before the task fails
    private fun failTask(code: Int, msg: String) {
        // The first two -6 failures since the last reset return without any callback; the third
        // and later ones reach onFailure, and every other code reaches it at once.
        if (code == -6 && retryCount < 2) {
            retryCount += 1
            return
        }
        callback?.onFailure(code, msg)
    }

    /**
     * Stores the value before notifying, so the next onEnqueueSuccess sees a non-zero waitMillis.
     */
    private fun updateWaitTime(ms: Long) {
        waitMillis = ms
        callback?.onWaitTime(ms)
    }

    /**
     * The early return makes repeated calls harmless: the listener hears 8 at most once.
     */
    fun verifyFinalStage() {
        if (priority == 8) {
            return
        }
        priority = 8
        progressListener?.invoke(priority, this)
    }

    override fun onEnqueueSuccess(response: Response<FaceFusionResponse>?) {
        // Once the job is created (priority 4 or more), further enqueue replies are ignored.
        if (priority >= 4) {
            return
        }
        if (response?.body() != null) {
            val body = response.body()!!
            // A job id is needed for later result and cancel calls, so without one the reply
            // counts as a failure.
            if (body.c == REQUEST_STATUS_OK && body.d != null && body.d.jobId != null) {
                templateId = body.d.jobId
                if (templateId != null) {
                    priority = 4
                    progressListener?.invoke(priority, this)
                    callback?.onTaskCreated(this)
                    val waitTime = body.d.waitTime
                    // Only the first wait time is kept; for example waitTime 2.5 gives 2500 ms,
                    // and 0 or a negative value falls back to 30000 ms.
                    if (waitMillis == 0L) {
                        val wt: Long = if (waitTime > 0) {
                            (1000f * waitTime).toLong()
                        } else {
                            30000
                        }
                        updateWaitTime(wt)
                        val delayMillis = wt / fetchCount.coerceAtLeast(1) / 5
                    } else {
                        val delayMillis = (waitMillis / 6).coerceAtLeast(3000L)
                    }
                }
            } else { // Request fail, break circle
                // A no-face reply fails with the server's own code so the caller can ask for
                // another picture, while the enqueue limit is reported as -7 after an event.
                if (body.c == TencentErrorCode.NO_FACE_DETECTED.code) {
                    Log.e(
                        TAG,
                        """FaceFusionTask::Error! fun->requestFaceFusionSuccess, body.c=1011, msg=${body.m}"""
                    )
                    failTask(body.c, "picture need reselect")
                } else if (body.c == TencentErrorCode.ENQUEUE_LIMIT.code) {
                    Log.e(
                        TAG,
                        """FaceFusionTask::Error! fun->requestFaceFusionSuccess, body.c=1002, msg=${body.m}"""
                    )
                    callback?.onEvent("AIface_loadingPage_upload_noline")
                    failTask(-7, "body.c=1002, msg=${body.m}")
                } else {
                    // Builds a message that shows which part of the body was missing.
                    val cause = when {
                        body.d == null -> {
                            "code=${body.c}, d=null, msg=${body.m}"
                        }

                        body.d.jobId == null -> {
                            "code=${body.c}, jobId=null, msg=${body.m}"
                        }

                        else -> {
                            "code=${body.c}, jobId=${body.d.jobId}, msg=${body.m}"
                        }
                    }
                    Log.e(
                        TAG,
                        """FaceFusionTask::Error! fun->requestFaceFusionSuccess, cause=$cause"""
                    )
                    failTask(-3, cause)
                }
            }
        } else {
            // Reached when the response or its body is null; the failure is reported as -3.
            val description = when {
                response == null -> {
                    "response=null"
                }

                response.body() == null -> {
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }

                else -> {
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionSuccess, case=$description")
            failTask(-3, description)
        }
    }

    override fun onEnqueueFailure(e: Throwable?) {
        Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionFailure, throwable = " + e)
        // Timeouts fail with -4 and other throwables with -3, each after reporting an
        // enqueue-failed event.
        if (e is SocketTimeoutException) {
            callback?.onEvent("AIface_loadingPage_enqueue_failed", "timeout")
            failTask(-4, "timeout")
        } else {
            val throwable = e?.message ?: "Unknown"
            callback?.onEvent("AIface_loadingPage_enqueue_failed", throwable)
            failTask(-3, throwable)
        }
    }

    override fun onUploadSuccess(response: Response<UploadImageResponse>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            // A non-OK code or an empty URL list counts as a failed upload (-2).
            if (body.c == REQUEST_STATUS_OK && body.d.isNotEmpty()) {
                // Each uploaded url fills the first pair that has no url yet
                for (url in body.d) {
                    // Pairing is purely by position: with pairs [(k1,u0),(k2,""),(k3,"")] and
                    // d=[u1,u2], k2 gets u1 and k3 gets u2; extra URLs are dropped, and missing
                    // ones leave a pair empty.
                    for (i in urlPairs.indices) {
                        val pair = urlPairs[i]
                        if (TextUtils.isEmpty(pair.second)) {
                            val first = pair.first
                            Pair(first, url).also { urlPairs[i] = it }
                            // Caches the URL under the same key that start looks up, so the same
                            // file can skip upload for the next 12 hours.
                            CacheHelper.putCache(context, first, CacheData(url, first, System.currentTimeMillis()))
                            break
                        }
                    }
                }
                // Upload finished, so this continues to stage 3 and the fusion request, the same
                // as start does when nothing needed uploading.
                priority = 3
                progressListener?.invoke(priority, this)
                callback?.onResultUrls(localImages, imageFiles.map { it.absolutePath }, urlPairs.map { it.second })
                mService.requestFaceFusion(userId!!, signKey!!, modelId, urlPairs.map { it.second })
            } else {
                // The null check only makes the message more exact; both cases fail with -2.
                val description = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                callback?.onEvent("AIface_loadingPage_upload_failed", description)
                Log.e(TAG, "FaceFusionTask::Error! fun->uploadFaceImageSuccess, cause= $description")
                failTask(-2, description)
            }
        } else {
            val description = when {
                response == null -> {
                    "response=null"
                }

                response.body() == null -> {
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }

                else -> {
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            callback?.onEvent("AIface_loadingPage_upload_failed", description)
            Log.e(TAG, "FaceFusionTask::Error! fun->uploadFaceImageSuccess, case=$description")
            failTask(-2, description)
        }
    }

    override fun onUploadFailure(e: Throwable?) {
        Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionFailure, throwable = " + e)
        // Timeouts fail with -4 and any other throwable with -2.
        if (e is SocketTimeoutException) {
            callback?.onEvent("AIface_loadingPage_upload_failed", "timeout")
            failTask(-4, "timeout")
        } else {
            val throwable = e?.message ?: "Unknown"
            callback?.onEvent("AIface_loadingPage_upload_failed", throwable)
            failTask(-2, throwable)
        }
    }

    override fun onResultSuccess(response: Response<FaceFusionResult>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            // An OK reply clears the retry count even when the job is not finished yet.
            if (body.c == REQUEST_STATUS_OK && body.d != null) {
                retryCount = 0
                if (body.d.waitTime > 0) {
                    // Server seconds become milliseconds, for example 1.5 gives 1500.
                    updateWaitTime((1000 * body.d.waitTime).toLong())
                }
                val description = "c=${REQUEST_STATUS_OK}, status=${body.d.jobStatus}, msg=${body.m}"
                // Only the success status stores resultUrls; the failed and exception statuses
                // fail with -10 and -9.
                when (body.d.jobStatus) {
                    JOB_STATUS_SUCCESS -> {
                        resultUrls = body.d.media.map { it.imgUrl }
                    }

                    JOB_STATUS_FAILED -> {
                        Log.e(
                            TAG,
                            """FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$description"""
                        )
                        failTask(-10, description)
                    }

                    JOB_STATUS_EXCEPTION -> {
                        Log.e(
                            TAG,
                            """FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$description"""
                        )
                        failTask(-9, description)
                    }

                    else -> {
                        // An unknown status only logs and leaves the task state as it was, apart
                        // from the wait time and retry count.
                        Log.d(TAG, "FaceFusionTask::getFaceFusionResultSuccess, result = $description")
                    }
                }
            } else {
                // This code is reported as -6, so failTask swallows it up to twice.
                if (body.c == TencentErrorCode.TIMEOUT_RETRY.code) {
                    val description = if (body.d == null) {
                        "code=${body.c}, d=null, msg=${body.m}"
                    } else {
                        "code=${body.c}, msg=${body.m}"
                    }
                    Log.e(
                        TAG,
                        """FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$description"""
                    )
                    failTask(-6, description)
                } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code || body.c == TencentErrorCode.FACE_AREA_INVALID.code || body.c == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code
                    || body.c == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code
                ) {
                    // Face-detection and feature-point errors keep the server code so the caller
                    // can tell that the picture must be replaced.
                    failTask(body.c, "picture need reselect")
                } else {
                    val description = if (body.d == null) {
                        "code=${body.c}, d=null, msg=${body.m}"
                    } else {
                        "code=${body.c}, msg=${body.m}"
                    }
                    Log.e(
                        TAG,
                        """FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$description"""
                    )
                    // Any other non-OK code fails with -8, which is not retried.
                    failTask(-8, description)
                }
            }
        } else {
            val description = when {
                response == null -> {
                    "response=null"
                }

                response.body() == null -> {
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }

                else -> {
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            Log.e(
                TAG,
                """FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$description"""
            )
            // A missing response or body is also reported as -6, so it counts toward the same
            // retry limit.
            failTask(-6, description)
        }
    }

    /**
     * Every throwable from a result query is reported as -6, including timeouts.
     */
    override fun onResultFailure(e: Throwable?) {
        val throwable = e?.message ?: "Unknown"
        Log.e(TAG, """FaceFusionTask::getFaceFusionResultFailure, cause=$throwable""")
        failTask(-6, throwable)
    }

    /**
     * The result of the cancel is only logged; the task reaches the final stage whether or not the
     * server confirmed it.
     */
    override fun onCancelSuccess(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(TAG, "FaceFusionTask::cancelFaceFusion，response=null")
        } else if (response.body() == null) {
            Log.d(TAG, "FaceFusionTask::cancelFaceFusion，body=null")
        } else {
            val body = response.body()!!
            if (body.c == REQUEST_STATUS_OK) {
                Log.d(TAG, "FaceFusionTask::cancel succeed!")
            } else {
                Log.d(
                    TAG,
                    "FaceFusionTask::body.c=${body.c}, body.m=${body.m}"
                )
            }
        }
        verifyFinalStage()
    }

    override fun onCancelFailure(e: Throwable?) {
        val throwable = e?.message ?: "Unknown"
        Log.e(TAG, "FaceFusionTask::Error! fun->cancelFaceFusionFailure, cause=$throwable")
        // Reports the failure first, then still moves to the final stage.
        failTask(-10, throwable)
        verifyFinalStage()
    }


    /**
     * 12 hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
     */
    private val CACHE_TIMEOUT = 12 * 60 * 60 * 1000

    /**
     * All lateinit fields must be set before this runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private suspend fun start(
        srcImagesPath: List<String>,
        targetWidth: Int,
        targetHeight: Int,
        targetSize: Long
    ) {
        // File checks, compression and cache access run on the IO dispatcher, off the caller's
        // thread.
        withContext(Dispatchers.IO) {
            // With no processors, nothing from srcImagesPath is added to imageFiles here.
            if (taskItems.size > 0) {
                var itemIterator: StringProcessor?
                for (i in srcImagesPath.indices) {
                    var imageFile = File(srcImagesPath[i])
                    val iterator = taskItems.iterator()
                    while (iterator.hasNext()) {
                        itemIterator = iterator.next()
                        val srcImage = srcImagesPath[i]
                        // A single rejection fails the whole task with -5 and stops before any
                        // upload.
                        if (!itemIterator.accepts(srcImage)) {
                            failTask(-5, "file does not exist!")
                            return@withContext
                        } else {
                            // Every processor gets the original path, not the previous processor's
                            // output, so the last one that returns a different, existing file
                            // decides which file is used.
                            val dstImage = itemIterator.transform(srcImage)
                            if (!TextUtils.isEmpty(dstImage) && dstImage != srcImage && File(dstImage!!).exists()) {
                                val dstImageFile = File(dstImage)
                                if (dstImageFile.exists()) {
                                    imageFile = dstImageFile
                                    continue
                                }
                            }
                        }
                    }
                    // Exactly one file is added per source path, so imageFiles stays index-aligned
                    // with srcImagesPath.
                    imageFiles.add(imageFile)
                }
            }

            // Stage 1 is announced before the onStart callback.
            priority = 1
            progressListener?.invoke(priority, this@FaceFusionTask)
            callback?.onStart()
            // Only verifyFinalStage sets 8, so this check and the one after compression let a
            // cancel that has already finished stop the task before upload.
            if (priority == 8) {
                return@withContext
            }

            if (imageFiles.size > 0) {
                for (i in imageFiles.indices) {
                    val file = imageFiles[i]
                    // Each file is replaced by a JPEG within the target resolution and size.
                    val compressedImage = Compressor.compress(context, file) {
                        resolution(targetWidth, targetHeight)
                        format(Bitmap.CompressFormat.JPEG)
                        size(targetSize)
                    }
                    imageFiles[i] = compressedImage
                }
            }
            if (priority == 8) {
                return@withContext
            }
            // The callback may return replacement paths by index; an empty or missing path keeps
            // the current file.
            val filterPaths = callback?.filterUrls(imageFiles.map { it.absolutePath })
            filterPaths?.let {
                for (i in it.indices) {
                    if (!TextUtils.isEmpty(it[i])) {
                        val filterPathFile = File(it[i])
                        if (filterPathFile.exists()) {
                            imageFiles[i] = filterPathFile
                        }
                    }
                }
            }
            val filesToUpload = mutableListOf<Pair<String, String>>()
            for (file in imageFiles) {
                // The suffix keeps these cache entries apart from other uses of the same file key.
                val key = "${CacheHelper.getFileKey(file)}_fusion"
                val cacheData = CacheHelper.getCache(context, key, CacheData::class.java)
                // An entry is reused only if it is under 12 hours old and has a URL; for example
                // one stored 13 hours ago (46,800,000 ms) is removed and the file is uploaded
                // again.
                if (cacheData != null && (System.currentTimeMillis() - cacheData.t < CACHE_TIMEOUT) && !TextUtils.isEmpty(
                        cacheData.url
                    )
                ) {
                    urlPairs.add(Pair(key, cacheData.url))
                } else {
                    cacheData?.apply {
                        CacheHelper.removeCache(context, key)
                    }
                    filesToUpload.add(Pair(key, file.absolutePath))
                    urlPairs.add(Pair(key, ""))
                }
            }
            // Upload only the files that have no usable cached URL; the rest keep their URLs in
            // urlPairs.
            if (filesToUpload.size > 0) {
                //开始上传
                val list = mutableListOf<MultipartBody.Part>()
                // A file whose part throws NullPointerException fails the task with -1.
                filesToUpload.forEach { item ->
                    try {
                        val multiPartFile: MultipartBody.Part =
                            CacheHelper.createFilePart(item.second, "files", item.first)
                        list.add(multiPartFile)
                    } catch (e: NullPointerException) {
                        Log.e("FaceFusionTask", "FaceFusionTask::Error! fun->requestFaceDriven params error, finish")
                        failTask(-1, "internal error!")
                        return@withContext
                    }
                }
                // This also fails with -1 when no part at all could be built.
                if (list.isEmpty()) {
                    //提示：参数错误，终止
                    Log.e("FaceFusionTask", "FaceFusionTask::Error! fun->requestFaceDriven params error, finish")
                    failTask(-1, "internal error!")
                    return@withContext
                }
                // Stage 2 is announced only after every part has been built.
                priority = 2
                progressListener?.invoke(priority, this@FaceFusionTask)
                callback?.onUrlsUpdated(srcImagesPath, imageFiles.map { it.absolutePath })
                callback?.onEvent("AIface_loadingPage_upload")

                // Stops here; the flow continues in onUploadSuccess or onUploadFailure.
                mService.uploadFaceImage(context, list)
                return@withContext
            }
            // Every URL came from the cache, so this skips stage 2 and sends the fusion request
            // directly.
            priority = 3
            progressListener?.invoke(priority, this@FaceFusionTask)
            callback?.onResultUrls(
                srcImagesPath,
                imageFiles.map { it.absolutePath },
                urlPairs.map { it.second })

            mService.requestFaceFusion(
                context,
                userId!!,
                signKey!!,
                functionId,
                urlPairs.map { it.second },
                host
            )
        }
    }
}
