package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log

/**
 * Raises the priority of a job; the outcome is reported through the task callbacks.
 */
suspend fun FaceFusionServer.raisePriority(
    context: Context,
    jobId: String
) = runCatching {
    faceFusionApi().raisePriority(context.packageName, 1, jobId)
}.onSuccess {
    Log.d("FaceFusionServer", "redoVideoFaceFusion onResponse : $it")
    // Uses the same task callbacks as requestFaceFusion, so listeners cannot tell which call
    // produced it.
    faceFusionCallback?.onEnqueueSuccess(it)
}.onFailure {
    Log.d("FaceFusionServer", "redoVideoFaceFusion onFailure : $it")
    faceFusionCallback?.onEnqueueFailure(it)
}
