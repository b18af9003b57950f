/*
 * Caches remote media on disk in a media-cache folder under the app's cache dir, through one
 * shared instance that getHttpProxyCacheServer creates. getProxyUrl returns a file Uri when the
 * url's file exists. Otherwise it queues a download on a single-thread executor and returns the
 * url unchanged, so the caller can stream it meanwhile. The download writes to a side file and
 * reports percentages to the listeners registered for that url. It then renames the file into
 * place, after which isCached and getProxyUrl find it.
 */
package com.cydelor.proxy

import android.content.Context
import android.net.Uri
import com.calnonex.res.component.md5
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The cache of the templates' media: a url asked for through getProxyUrl is fetched once into
 * cacheDir/media-cache and then served from there; listeners of the url hear how much is cached.
 */
class SnapMediaProxy private constructor(private val dir: File) {

    fun interface CacheListener {
        fun onCacheAvailable(cacheFile: File, url: String, percentsAvailable: Int)
    }

    private val listeners = ConcurrentHashMap<String, MutableList<CacheListener>>()
    private val fetching = ConcurrentHashMap.newKeySet<String>()
    private val executor = Executors.newSingleThreadExecutor()

    fun registerCacheListener(listener: CacheListener, url: String) {
        listeners.getOrPut(url) { CopyOnWriteArrayList() }.add(listener)
    }

    fun isCached(url: String): Boolean = file(url).exists()

    /** The cached file's address once the url is cached; until then the url itself, while it is fetched. */
    fun getProxyUrl(url: String): String {
        val file = file(url)
        if (file.exists()) return Uri.fromFile(file).toString()
        // fetching.add returns false while this url is queued or downloading, so repeated calls
        // queue one download; the finally removes the url even after a failure so a later call can
        // try again.
        if (fetching.add(url)) executor.execute {
            try {
                fetch(url, file)
            } finally {
                fetching.remove(url)
            }
        }
        return url
    }

    fun shutdown() {
        executor.shutdownNow()
        listeners.clear()
        // Clears the shared instance only if it is this one, so the next getHttpProxyCacheServer
        // call builds a fresh proxy.
        synchronized(Companion) { if (server === this) server = null }
    }

    /**
     * Cache files are named by the md5 of the url, which maps each url to one file in dir.
     */
    private fun file(url: String) = File(dir, md5(url))

    private fun fetch(url: String, file: File) {
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body ?: return
                if (!response.isSuccessful) return
                // Writing to a .download file first keeps a partial download from ever having the
                // final name that isCached and getProxyUrl test.
                val part = File(dir, file.name + ".download")
                dir.mkdirs()
                val total = body.contentLength()
                var done = 0L
                part.outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            // Progress is reported only when the length is known: 4096 of 16384
                            // bytes gives 25. With an unknown length (-1), listeners hear only the
                            // final 100.
                            if (total > 0) notify(part, url, (done * 100 / total).toInt())
                        }
                    }
                }
                if (part.renameTo(file)) notify(file, url, 100)
            }
        } catch (e: Exception) {
            // Not cached: the url keeps being played from the network.
        }
    }

    private fun notify(file: File, url: String, percents: Int) {
        listeners[url]?.forEach { it.onCacheAvailable(file, url, percents) }
    }

    companion object {
        private var server: SnapMediaProxy? = null

        @JvmStatic
        @Synchronized
        fun getHttpProxyCacheServer(context: Context): SnapMediaProxy =
            server ?: SnapMediaProxy(File(context.applicationContext.cacheDir, "media-cache")).also { server = it }
    }
}
