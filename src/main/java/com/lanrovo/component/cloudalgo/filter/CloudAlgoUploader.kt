package com.lanrovo.component.cloudalgo.filter

import android.content.Context
import android.graphics.Bitmap

/** Uploads a picture ahead of a cloud algorithm run. */
object CloudAlgoUploader {

    /** The service's answer for the uploaded picture, or "" when there is no picture or the upload failed. */
    @JvmStatic
    fun uploadImage(context: Context?, bitmap: Bitmap?, url: String?): String {
        if (context == null || bitmap == null || bitmap.isRecycled || url.isNullOrEmpty()) return ""
        val bytes = CloudAlgoFilter.post(url, bitmap, emptyMap()) ?: return ""
        return String(bytes, Charsets.UTF_8)
    }
}
