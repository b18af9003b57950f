/*
 * doFilter validates its inputs and builds the query from params, the type and an optional
 * styleTransform flag. It then hands the picture to post, which sends it to the host held by
 * CloudAlgoManager. A missing host, a non-200 answer, any exception during the request, and bytes
 * that do not decode all come back from doFilter as SERVER_IS_ERROR.
 */
package com.lanrovo.component.cloudalgo.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoManager
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Runs a cloud algorithm on a picture: posts it as PNG to the algorithm service and reads back the result picture. */
object CloudAlgoFilter {

    @JvmStatic
    fun doFilter(
        context: Context?,
        bitmap: Bitmap?,
        type: String?,
        params: Map<String, String>?,
        isStyleTransform: Boolean,
        cloudalgoPath: String?
    ): CloudResult {
        if (context == null) return CloudResult(null, false, CloudErrorCode.CONTEXT_IS_NULL)
        // A recycled bitmap is treated like a missing one.
        if (bitmap == null || bitmap.isRecycled) return CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL)
        if (type.isNullOrEmpty()) return CloudResult(null, false, CloudErrorCode.PARAMETER_ERROR)
        val query = HashMap<String, String>(params ?: emptyMap())
        // Set after copying params, so a "type" key in params is overwritten.
        query["type"] = type
        if (isStyleTransform) query["styleTransform"] = "true"
        // A null or empty path falls back to "filter".
        val bytes = post(cloudalgoPath?.takeIf { it.isNotEmpty() } ?: "filter", bitmap, query)
            ?: return CloudResult(null, false, CloudErrorCode.SERVER_IS_ERROR)
        val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: return CloudResult(null, false, CloudErrorCode.SERVER_IS_ERROR)
        return CloudResult(result, true, null)
    }

    /** Posts the picture to host/path?query; the answer's bytes, or null without a service host or on any failure. */
    @JvmStatic
    fun post(path: String, bitmap: Bitmap, query: Map<String, String>): ByteArray? {
        val host = CloudAlgoManager.getInstance().segmentHost
        if (host.isEmpty()) return null
        return try {
            // Keys and values are URL-encoded as UTF-8, so "a b" becomes "a+b"; the pair order
            // follows the map's iteration.
            val q = query.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
            // Trimming makes a host ending in "/" and a path starting with "/" join with a single
            // slash.
            val conn = URL(host.trimEnd('/') + "/" + path.trimStart('/') + if (q.isEmpty()) "" else "?$q").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                // Waits 15 s to connect and 60 s for the answer.
                conn.connectTimeout = 15000
                conn.readTimeout = 60000
                conn.setRequestProperty("Content-Type", "image/png")
                val png = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
                conn.outputStream.use { it.write(png.toByteArray()) }
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    // For a non-200 answer, the error body is closed unread and null is returned.
                    conn.errorStream?.close()
                    null
                } else conn.inputStream.use { it.readBytes() }
            } finally {
                // The connection is disconnected on every outcome, including an exception while
                // writing or reading.
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
