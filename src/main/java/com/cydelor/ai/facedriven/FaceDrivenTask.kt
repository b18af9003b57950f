package com.cydelor.ai.facedriven

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiTaskBase
import com.cydelor.ai.common.CacheHelper
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.compressor.constraint.format
import com.cydelor.ai.compressor.constraint.resolution
import com.cydelor.ai.compressor.constraint.size
import com.cydelor.faceanimtool.encoder.WatermarkParam
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaceDrivenTask : AiTaskBase() {

    /**
     * fun->requestFaceDriven 任务执行
     */
    private suspend fun runStart(
        srcImagePath: String,
        targetWidth: Int,
        targetHeight: Int,
        targetSize: Long
    ) {
        var transformPath: String = srcImagePath
        // Each listener must accept the current path or the task fails with -5. A transformed path
        // is kept only if it is non-empty, differs from the current path and names an existing
        // file. Otherwise the current path passes unchanged to the next listener.
        listeners.forEach {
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
        updateState(1)
        progressListener?.let { it(priority, this@FaceDrivenTask) }
        listener?.let { it.onStart() }
        // Start has already been reported, but with priority 8 the task stops before compressing.
        if (priority == 8) {
            return
        }
        if (!inFile.exists()) {
            failTask(-1, "file does not exist!")
            return
        }
        val file: File =
            Compressor.compress(context, inFile) {
                resolution(targetWidth, targetHeight)
                format(Bitmap.CompressFormat.JPEG)
                size(targetSize)
            }
        // Checked again after compression, so priority 8 set during compression stops the upload.
        if (priority == 8) {
            return
        }
        var compressFile = file
        // Only the first filtered path is used, and only if it is non-empty and exists. Otherwise
        // the compressed file stays.
        val listFile = listener?.filterUrls(listOf(compressFile.absolutePath))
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
        // The cache key depends on the final upload file, not the source image.
        jobId = CacheHelper.fileKey(compressFile.absoluteFile) + "_driven"
        // check cache
        val cacheData = CacheHelper.getCache(context, jobId, CacheData::class.java)
        // 43200000 ms is 12 hours. A fresh entry with a URL skips the upload and requests with the
        // cached URL.
        if (cacheData != null && System.currentTimeMillis() - cacheData.t <
            43200000L && !TextUtils.isEmpty(cacheData.url)
        ) {
            updateState(3)
            progressListener?.let { it(priority, this@FaceDrivenTask) }
            listener?.let {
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
        // Entries that are expired or have no URL are removed, so the next run uploads again.
        if (cacheData != null) {
            CacheHelper.removeCache(context, jobId)
        }
        val filePath = CacheHelper.findCachedFile(compressFile.absolutePath, "files", jobId.toString())
        if (filePath != null && jobId != null) {
            updateState(2)
            progressListener?.let { it(priority, this@FaceDrivenTask) }
            listener?.let { it.onUrlsUpdated(resultUrls, listOf(compressFile.absolutePath)) }
            mService.uploadImage(context, filePath)
            return
        }
        // Reached only when no cached file was found.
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
        // Fixed limits of 1280x1280 and 1 MiB (1048576 bytes), unlike the caller-given limits in
        // runStart.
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

        // The blend runs on the main thread after compression off it.
        withContext(Dispatchers.Main) {
            runStartBlend(encodeListener, watermarkParam)
        }
    }
}
