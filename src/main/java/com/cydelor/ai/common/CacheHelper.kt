package com.cydelor.ai.common

import android.content.Context
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.security.MessageDigest

/**
 * What the AI tasks keep between runs (uploaded image urls by file key, in the app's preferences)
 * and the request helpers they share.
 */
object CacheHelper {
    private const val PREFS = "ai_task_cache"
    private val gson = Gson()

    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The signature the servers check: MD5 of the text, in hex. */
    fun sign(text: String): String = md5(text.toByteArray())

    /** A key for the file's content: the MD5 of its bytes. */
    fun cacheKey(file: File): String = md5(file.readBytes())

    fun <T> getCache(context: Context, key: String?, type: Class<T>): T? {
        if (key == null) return null
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null) ?: return null
        return try {
            gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    fun putCache(context: Context, key: String, value: Any) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, gson.toJson(value)).apply()
    }

    fun removeCache(context: Context, key: String?) {
        if (key == null) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    /** A form part "name" holding the file, sent under the file name "key.jpg". */
    fun createPart(path: String, name: String, key: String): MultipartBody.Part {
        val file = File(path)
        if (!file.exists()) throw NullPointerException("no file $path")
        return MultipartBody.Part.createFormData(name, "$key.jpg", file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
    }
}
