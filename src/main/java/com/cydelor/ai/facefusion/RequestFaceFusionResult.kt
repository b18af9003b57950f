package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log

/**
 * Queries the result of a face fusion job and reports it to the callback.
 */
suspend fun FaceFusionServer.requestFaceFusionResult(
    context: Context,
    jobId: String
) = runCatching {
    // Each call reports exactly once: onResultResponse on success or onResultFailure on any
    // exception.
    faceFusionApi().requestFaceFusionResult(context.packageName, 1, jobId)
}.onSuccess {
    Log.d("FaceFusionServer", "requestFaceFusionResult onResponse : $it")
    faceFusionCallback?.onResultSuccess(it)
}.onFailure {
    Log.d("FaceFusionServer", "requestFaceFusionResult onFailure : $it")
    faceFusionCallback?.onResultFailure(it)
}
