package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log

/**
 * Submits a face fusion job and reports the response or failure to the callback.
 */
suspend fun FaceFusionServer.requestFaceFusion(
    context: Context,
    projectId: String,
    modelId: String,
    templateId: String,
    imageUrls: List<String>,
    level: Int
) = runCatching {
    // Thrown exceptions are caught and sent to onTaskFailure rather than propagated to the caller.
    faceFusionApi().requestFaceFusion(
        context.packageName, 1, projectId, modelId, templateId, imageUrls, level
    )
}.onSuccess {
    Log.d("FaceFusionServer", "requestFaceFusion onResponse : $it")
    // Shares onTaskResponse with raisePriority.
    faceFusionCallback?.onEnqueueSuccess(it)
}.onFailure {
    Log.d("FaceFusionServer", "requestFaceFusion onFailure : $it")
    faceFusionCallback?.onEnqueueFailure(it)
}
