/*
 * Stores bitmaps as WEBP files in a DiskLruCache under the given directory and reads them back,
 * either on the caller's thread or through a coroutine that decodes on Dispatchers.IO and reports
 * on the main thread. Writes run one at a time on a single-thread executor. queueWriteTask counts
 * pending writes by key hash, so the cache is flushed only when the last pending write finishes.
 * Every field is lazy, so the cache file is opened on first read or write.
 */
package com.cydelor.codeclib.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.cydelor.codeclib.util.CacheKeyUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DiskCacheAssist(
    dir: String, appVersion: Int, valueCount: Int, maxSize: Int
) {

    private val tag = "DiskCacheAssist"

    // maxSize 以MB为单位
    private val diskLruCache by lazy {
        // maxSize is in megabytes; for example, 10 gives 10 * 1024 * 1024 = 10485760 bytes.
        DiskLruCache.open(
            File(dir), appVersion, valueCount, (maxSize * 1024 * 1024).toLong()
        )
    }

    private val writerExecutors by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val queueWriteTask by lazy {
        // Holds one key hash per pending write; two writes of the same key add the hash twice and
        // each completion removes one copy.
        CopyOnWriteArrayList<Int>()
    }

    private val uiScope by lazy {
        MainScope()
    }

    private val readerExecutor by lazy {
        Executors.newSingleThreadExecutor()
    }

    private inner class WriteR(
        private val key: String,
        private val bitmap: Bitmap,
        private val success: () -> Unit,
        private val failed: (Exception) -> Unit,
        private val flush: () -> Unit = {}
    ) : Runnable {
        override fun run() {
            try {
                // A null editor throws, so the failed callback sees it instead of the write being
                // silently dropped.
                val cacheEditor = diskLruCache.edit(CacheKeyUtils.toCacheKey(key))
                    ?: throw NullPointerException("editor is null")
                try {
                    cacheEditor.newOutputStream(0).use { writer ->
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 85, writer)
                    }
                    cacheEditor.commit()
                } catch (writeException: Exception) {
                    // Aborting releases the entry after a partial write; rethrowing sends the
                    // original error to the failed callback.
                    runCatching { cacheEditor.abort() }
                    throw writeException
                }
                success()
            } catch (exception: Exception) {
                failed(exception)
            }
            // Runs after success and after failure, and after the callbacks have removed this
            // write's hash from the queue.
            flush()
        }
    }

    fun writeBitmap(
        key: String, bitmap: Bitmap, success: () -> Unit = {}, failed: (Exception) -> Unit = {}
    ) {
        val code = key.hashCode()
        queueWriteTask.add(code)
        // The wrapped callbacks remove the hash before calling the caller's callback, so the flush
        // step sees the updated queue size.
        writerExecutors.execute(WriteR(key, bitmap, {
            queueWriteTask.remove(code)
            success()
        }, {
            queueWriteTask.remove(code)
            failed(it)
        }, {
            // 执行器已关闭时关闭缓存，写队列为空时才flush
            if (writerExecutors.isShutdown) {
                diskLruCache.close()
            } else if (queueWriteTask.size == 0) {
                val startFlushTimeStamp = System.currentTimeMillis()
                diskLruCache.flush()
                val duration = System.currentTimeMillis() - startFlushTimeStamp
                Log.d(tag, "flush cost $duration ")
            }
        }))
    }

    fun readBitmap(key: String): Bitmap? {
        val cacheKey = CacheKeyUtils.toCacheKey(key)
        // A missing entry yields null without decoding.
        val snapshot = diskLruCache.get(cacheKey) ?: return null
        val startTimeStamp = System.currentTimeMillis()

        val bitmap = try {
            // decodeStream can itself return null for undecodable data; the snapshot is closed in
            // finally even if decoding throws.
            BitmapFactory.decodeStream(snapshot.getInputStream(0))
        } finally {
            snapshot.close()
        }
        val consumeTime = System.currentTimeMillis() - startTimeStamp
        Log.d(tag, "read bitmap cost $consumeTime")
        return bitmap
    }

    /**
     * 异步读取图片
     * @param key 缓存key
     * @param success 图片读取成功回调 已切到主线程
     * @param failed 失败回调 已在主线程
     */
    fun asyncReadBitmap(
        key: String, success: (Bitmap) -> Unit = {}, failed: (Exception) -> Unit = {}
    ) {
        var bitmap: Bitmap? = null
        var readError: Exception? = null
        // MainScope runs this coroutine on the main thread; only the read itself moves to IO.
        uiScope.launch {
            val readJob = launch(Dispatchers.IO) {
                try {
                    bitmap = readBitmap(key)
                } catch (exception: Exception) {
                    readError = exception
                }
            }
            // Suspends without blocking the main thread until the read finishes, so bitmap and
            // readError are set before they are checked.
            readJob.join()
            // An error takes precedence; otherwise a non-null bitmap goes to success, and a
            // missing entry or failed decode reaches failed as a NullPointerException.
            readError?.let {
                failed(it)
            } ?: bitmap?.let {
                success(it)
            } ?: failed(NullPointerException("null bitmap"))
        }
    }

}
