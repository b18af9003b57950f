/*
 * Keeps each resource's download record as Gson JSON in the "res_state" preferences, keyed by
 * resource name, and runs downloads on a shared pool of worker threads. downloadResource first
 * fetches into a ".download" file, then renames it (fonts) or unzips it, saving the state as
 * DOWNLOADING, DOWNLOAD_SUCCESS and finally ZIP_SUCCESS, or NETWORK_ERROR or LOAD_FAILED on
 * failure. Readers such as getResourceState see whatever was last saved, so they can observe a
 * download midway. getInstance hands out the one shared instance.
 */
package com.calnonex.res.component

import android.content.Context
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream

/**
 * Keeps the download state of each resource (in the "res_state" preferences, by name) and
 * downloads resources: fonts are stored as one file, every other type is unpacked into a folder.
 */
class ResourceStateManager private constructor() {
    private val gson = Gson()
    /**
     * At most three downloads run at once and later ones wait in the pool's queue; every callback
     * method is called on one of these worker threads.
     */
    private val executor = Executors.newFixedThreadPool(3)

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("res_state", Context.MODE_PRIVATE)

    fun getResourceState(context: Context, resName: String): ResourceState? {
        // A name that was never saved gives null, which ResComponent treats as not downloaded.
        val json = prefs(context).getString(resName, null) ?: return null
        return try {
            gson.fromJson(json, ResourceState::class.java)
        } catch (e: RuntimeException) {
            // Malformed stored JSON is treated like a missing entry instead of being thrown to the
            // caller.
            null
        }
    }

    fun saveResourceState(context: Context, state: ResourceState) {
        // apply() writes to disk later, but the in-memory preferences hold the new value at once,
        // so the next getResourceState reads it.
        prefs(context).edit().putString(state.resName, gson.toJson(state)).apply()
    }

    /** Sets the state of a stored resource; a name with no stored state gets an empty entry. */
    fun updateDownloadState(context: Context, resName: String, state: ResourceDownloadState) {
        // A new entry starts with resType 0 and an empty path; downloadResource fills both in only
        // when it finishes.
        val current = getResourceState(context, resName) ?: ResourceState(resName, 0, "", state)
        current.state = state
        saveResourceState(context, current)
    }

    /**
     * Downloads url in the background into savePath: a font becomes the file savePath/resName,
     * anything else is unzipped into savePath/resName/. The stored state follows each step and
     * the callback gets the local path, or the failure.
     */
    fun downloadResource(
        url: String,
        savePath: String,
        resType: Int,
        context: Context,
        resName: String,
        callback: IDownloadCallback?
    ) {
        // Only the application context reaches the worker thread, so the task does not hold on to
        // the caller's context.
        val appContext = context.applicationContext
        executor.execute {
            callback?.onStart()
            updateDownloadState(appContext, resName, ResourceDownloadState.DOWNLOADING)
            val dir = File(savePath).apply { mkdirs() }
            // The data lands in resName.download first, and ResComponent's group listing skips
            // that suffix, so a partial download is not listed.
            val download = File(dir, "$resName.download")
            if (!fetch(url, download, callback)) {
                download.delete()
                updateDownloadState(appContext, resName, ResourceDownloadState.NETWORK_ERROR)
                callback?.onFail(ResourceDownloadState.NETWORK_ERROR, "download failed")
                return@execute
            }
            updateDownloadState(appContext, resName, ResourceDownloadState.DOWNLOAD_SUCCESS)
            val localPath: String
            // Example: savePath ".../download/3/" and resName "a" give the file ".../3/a" for a
            // font, or the folder ".../3/a/" with a trailing separator for any other type.
            if (resType == ResType.FONT.id) {
                val target = File(dir, resName)
                // An existing file of that name is removed so the rename has nothing in its way.
                target.delete()
                download.renameTo(target)
                localPath = target.absolutePath
            } else {
                val target = File(dir, resName)
                val ok = unzip(download, target)
                // The archive is deleted whether unpacking worked or not.
                download.delete()
                if (!ok) {
                    updateDownloadState(appContext, resName, ResourceDownloadState.LOAD_FAILED)
                    callback?.onFail(ResourceDownloadState.LOAD_FAILED, "unzip failed")
                    return@execute
                }
                localPath = target.absolutePath + File.separator
            }
            // The record is read again because updateDownloadState saved it during the steps;
            // resType and path are written only here.
            val state = getResourceState(appContext, resName) ?: ResourceState(resName, resType, "", ResourceDownloadState.EMPTY)
            state.resType = resType
            state.path = localPath
            state.state = ResourceDownloadState.ZIP_SUCCESS
            saveResourceState(appContext, state)
            // The state is saved before onFinish, so code run from the callback already sees
            // ZIP_SUCCESS.
            callback?.onFinish(localPath)
        }
    }

    private fun fetch(url: String, target: File, callback: IDownloadCallback?): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            // Connecting and each read may take 15 s; a timeout is an IOException and gives false.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            // Any status other than 200 counts as a failure, and nothing is written to target.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n <= 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // The total is -1 when the server sends no length, and then no progress is
                        // reported; example: 4096 of 8192 bytes reports 50.
                        if (total > 0) callback?.onProgress((done * 100 / total).toInt())
                    }
                }
            }
            true
        } catch (e: IOException) {
            false
        } finally {
            // This also runs on the early return for a non-200 status.
            connection?.disconnect()
        }
    }

    /** Unpacks the zip into dir; entries that would land outside dir are refused. */
    internal fun unzip(zip: File, dir: File): Boolean {
        return try {
            dir.mkdirs()
            // The trailing separator keeps a sibling folder such as "dir2" from passing the prefix
            // check for "dir".
            val root = dir.canonicalPath + File.separator
            ZipInputStream(zip.inputStream()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val out = File(dir, entry.name)
                    // An entry such as "../x" resolves outside root, so the whole unzip fails;
                    // entries written before it stay on disk.
                    if (!out.canonicalPath.startsWith(root)) return false
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        // copyTo stops at the end of the current entry, because ZipInputStream
                        // ends each entry's stream at its boundary.
                        FileOutputStream(out).use { input.copyTo(it) }
                    }
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    companion object {
        /**
         * lazy is synchronized by default, so threads calling at the same time share one instance.
         */
        private val INSTANCE by lazy { ResourceStateManager() }

        @JvmStatic
        fun getInstance(): ResourceStateManager = INSTANCE
    }
}
