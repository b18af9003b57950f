package com.cydelor.ai.facefusion

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.IImageTaskItem
import com.cydelor.ai.common.AiTaskCallback
import com.cydelor.ai.common.CacheHelper
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.compressor.constraint.format
import com.cydelor.ai.compressor.constraint.resolution
import com.cydelor.ai.compressor.constraint.size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import java.io.File

internal class FaceFusionTask(
    var stage: Int,
    var functionId: Int,
    private var reporter: AiTaskCallback?,
    var progressListener: ((stage: Int, task: FaceFusionTask) -> Unit)?,
    private val context: Context,
    private val urlPairs: MutableList<Pair<String, String>>,
    private val taskItems: MutableList<IImageTaskItem>,
    private val imageFiles: MutableList<File>
) {

    /**
     * Twelve hours in milliseconds: 12*60*60*1000 = 43,200,000, which fits in an Int.
     */
    private val CACHE_TIMEOUT = 12 * 60 * 60 * 1000

    private suspend fun start(
        srcImagesPath: List<String>,
        targetWidth: Int,
        targetHeight: Int,
        targetSize: Long
    ) {
        // File checks, compression and cache lookups run on the IO dispatcher, and each early
        // return ends start.
        withContext(Dispatchers.IO) {
            // With no task items, nothing from srcImagesPath is added and imageFiles keeps
            // whatever it already holds.
            if (taskItems.size > 0) {
                var itemIterator: IImageTaskItem?
                for (i in srcImagesPath.indices) {
                    val iterator = taskItems.iterator()
                    while (iterator.hasNext()) {
                        itemIterator = iterator.next()
                        val srcImage = srcImagesPath[i]
                        // One rejecting item fails the whole task with -5 before any stage advance
                        // or onStart.
                        if (!itemIterator.accepts(srcImage)) {
                            failTaskStatic(-5, "file does not exist!")
                            return@withContext
                        } else {
                            val dstImage = itemIterator.transform(srcImage)
                            // The transformed path replaces the source only when it is non-empty,
                            // differs from the source and exists on disk.
                            if (!TextUtils.isEmpty(dstImage) && dstImage != srcImage && File(dstImage!!).exists()) {
                                val dstImageFile = File(dstImage)
                                if (dstImageFile.exists()) {
                                    imageFiles.add(dstImageFile)
                                    continue
                                }
                                imageFiles.add(File(srcImage))
                            } else {
                                imageFiles.add(File(srcImage))
                            }
                        }
                    }
                }
            }

            advanceStage(1)
            progressListener?.invoke(stage, this@FaceFusionTask)
            reporter?.onStart()
            // If stage is 8 after advancing, the run ends before any compression.
            if (stage == 8) {
                return@withContext
            }

            if (imageFiles.size > 0) {
                for (i in imageFiles.indices) {
                    val file = imageFiles[i]
                    val compressedImage = Compressor.compress(context, file) {
                        resolution(targetWidth, targetHeight)
                        format(Bitmap.CompressFormat.JPEG)
                        size(targetSize)
                    }
                    // Each file is replaced in place, so it stays at the same index.
                    imageFiles[i] = compressedImage
                }
            }
            // Stage is checked again after the compression loop, before any cache or upload work.
            if (stage == 8) {
                return@withContext
            }
            val filterPaths = reporter?.filterUrls(imageFiles.map { it.absolutePath })
            // Filter results are matched by index, and an empty or missing path keeps the current
            // file.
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
                val key = "${CacheHelper.getFileKey(file)}_fusion"
                val cacheData = CacheHelper.getCache(context, key, CacheData::class.java)
                // A cache hit needs an entry under 12 hours old with a non-empty url.
                if (cacheData != null && (System.currentTimeMillis() - cacheData.t < CACHE_TIMEOUT) && !TextUtils.isEmpty(
                        cacheData.url
                    )
                ) {
                    urlPairs.add(Pair(key, cacheData.url))
                } else {
                    // Stale or url-less entries are removed before the file is queued for upload.
                    cacheData?.apply {
                        CacheHelper.removeCache(context, key)
                    }
                    filesToUpload.add(Pair(key, file.absolutePath))
                    // The empty placeholder keeps urlPairs in the same order as imageFiles.
                    urlPairs.add(Pair(key, ""))
                }
            }
            if (filesToUpload.size > 0) {
                //开始上传
                val list = mutableListOf<MultipartBody.Part>()
                // A file whose part throws NullPointerException is skipped but keeps its empty url
                // in urlPairs.
                filesToUpload.forEach { item ->
                    try {
                        val multiPartFile: MultipartBody.Part =
                            CacheHelper.createFilePart(item.second, "files", item.first)
                        list.add(multiPartFile)
                    } catch (e: NullPointerException) {
                    }
                }
                // This fails with -1 only when no part at all could be built.
                if (list.isEmpty()) {
                    //提示：参数错误，终止
                    Log.e("FaceFusionTask", "FaceFusionTask::Error! fun->requestFaceDriven params error, finish")
                    failTaskStatic(-1, "internal error!")
                    return@withContext
                }
                advanceStage(2)
                progressListener?.invoke(stage, this@FaceFusionTask)
                reporter?.onUrlsUpdated(srcImagesPath, imageFiles.map { it.absolutePath })
                reporter?.onEvent("AIface_loadingPage_upload")

                // Start returns after the upload call, so requestFaceFusion runs below only when
                // every url came from cache.
                mService.getGCSUrls(context, list)
                return@withContext
            }
            advanceStage(3)
            progressListener?.invoke(stage, this@FaceFusionTask)
            reporter?.onResultUrls(
                srcImagesPath,
                imageFiles.map { it.absolutePath },
                urlPairs.map { it.second })

            // userId and signKey must be non-null here, otherwise !! throws.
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
