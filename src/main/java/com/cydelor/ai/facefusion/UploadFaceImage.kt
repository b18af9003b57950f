package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log
import okhttp3.MultipartBody

/**
 * Uploads face images and reports the response or failure to the callback.
 */
suspend fun FaceFusionServer.uploadFaceImage(context: Context, files: List<MultipartBody.Part>) = runCatching {
    // The parts are passed straight through; any exception reaches onUploadFailure and the
    // returned Result.
    faceFusionApi().uploadFaceImage(context.packageName, 1, files)
}.onSuccess {
    Log.d("FaceFusionServer", "uploadFaceImages onResponse : $it")
    faceFusionCallback?.onUploadSuccess(it)
}.onFailure {
    Log.d("FaceFusionServer", "uploadFaceImages onFailure : $it")
    faceFusionCallback?.onUploadFailure(it)
}
