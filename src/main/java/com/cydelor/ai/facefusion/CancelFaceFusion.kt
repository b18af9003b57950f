package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log

/**
 * Cancels a face fusion job and reports the response or failure to the callback.
 */
suspend fun FaceFusionServer.cancelFaceFusion(
    context: Context,
    jobId: String,
    modelId: String,
    projectId: String
) = runCatching {
    // Any exception from the call becomes the failed Result instead of propagating.
    faceFusionApi().cancelFaceFusion(context.packageName, 1, jobId, modelId, projectId)
}.onSuccess {
    Log.d("FaceFusionServer", "cancelFaceFusion onResponse : $it")
    // The callback is optional; the Result is also returned.
    faceFusionCallback?.onCancelSuccess(it)
}.onFailure {
    Log.d("FaceFusionServer", "cancelFaceFusion onFailure : $it")
    faceFusionCallback?.onCancelFailure(it)
}
