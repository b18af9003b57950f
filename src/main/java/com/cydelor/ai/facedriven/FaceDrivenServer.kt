/*
 * Sends face-blend requests to a remote service and hands each outcome to one registered callback.
 * Every public method launches its own coroutine in GlobalScope, runs one api call inside
 * runCatching, logs the result and forwards either the response or the caught Throwable to the
 * matching callback pair. Nothing orders the calls, so concurrent requests may answer in any
 * order, and callbacks run on a background dispatcher rather than the main thread.
 */
package com.cydelor.ai.facedriven

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class FaceDrivenServer {
    private var api = FaceDrivenServerAPI.getInstance().service
    /**
     * Read when each call finishes, not when it starts, so a callback swapped or cleared
     * mid-request gets or drops that result; while null, outcomes are silently discarded.
     */
    private var callback: FaceDrivenServerCallback? = null

    public fun setServerCallback(callback: FaceDrivenServerCallback?) {
        this.callback = callback
    }

    fun requestFaceDriven(templateId: String?, level: Int, imgUrl: String?) {
        GlobalScope.launch {
            // runCatching turns any exception thrown by the api call into onRequestError instead
            // of letting it escape the coroutine.
            runCatching {
                // A null imgUrl becomes an empty string; one ImageParam at index 0 is appended to
                // whatever requestUrls BlendParam starts with.
                api.requestBlend(BlendParam(vid = templateId, level = level)
                    .apply { this.requestUrls.add(ImageParam(0, imgUrl.orEmpty())) }
                )
            }.onSuccess {
                Log.d("FaceDrivenServer", "requestFaceDriven onResponse : $it")
                callback?.onRequestResponse(it)
            }.onFailure {
                Log.d("FaceDrivenServer", "requestFaceDriven onFailure : $it")
                callback?.onRequestError(it)
            }
        }
    }

    fun uploadFaceImage(file: MultipartBody.Part) {
        GlobalScope.launch {
            runCatching {
                api.uploadImages(true, listOf(file))
            }.onSuccess {
                Log.d("FaceDrivenServer", "uploadFaceImage onResponse : $it")
                callback?.onUploadResponse(it)
            }.onFailure {
                Log.d("FaceDrivenServer", "uploadFaceImage onFailure : $it")
                callback?.onUploadError(it)
            }
        }
    }

    fun requestFaceDrivenResult(jobId: String?) {
        GlobalScope.launch {
            runCatching {
                // No local check rejects a null jobId; it is wrapped in BlendJob and sent as is.
                api.fetchResult(BlendJob(jobId))
            }.onSuccess {
                Log.d("FaceDrivenServer", "requestFaceDrivenResult onResponse : $it")
                callback?.onResultResponse(it)
            }.onFailure {
                Log.d("FaceDrivenServer", "requestFaceDrivenResult onFailure : $it")
                callback?.onResultError(it)
            }
        }
    }

    /**
     * Success here requires both isSuccess() and a non-empty result; anything else reaches
     * onRequestError as a generic "redo error" Throwable. It shares onRequestResponse/onRequestError with
     * requestFaceDriven, so the callback cannot tell which call answered.
     */
    fun raisePriority(blendJob: BlendJob) {
        GlobalScope.launch {
            runCatching {
                api.raisePriority(blendJob)
            }.onSuccess {
                Log.d("FaceDrivenServer", "redoVideoFaceDriven onResponse : $it")
                if (it.isSuccess() && !it.isEmpty()) {
                    callback?.onRequestResponse(it)
                } else {
                    Log.d("FaceDrivenServer", "redoVideoFaceDriven onFailure : $it")
                    callback?.onRequestError(Throwable("redo error"))
                }
            }.onFailure {
                Log.d("FaceDrivenServer", "redoVideoFaceDriven onFailure : $it")
                callback?.onRequestError(it)
            }
        }
    }

    /**
     * The outcome reaches onCancelResponse or onCancelError, and no state in this class changes
     * either way.
     */
    fun cancelFaceDriven(jobId: String?) {
        GlobalScope.launch {
            runCatching {
                api.cancelFaceDriven(BlendJob(jobId))
            }.onSuccess {
                Log.d("FaceDrivenServer", "cancelFaceDriven onResponse : $it")
                callback?.onCancelResponse(it)
            }.onFailure {
                Log.d("FaceDrivenServer", "cancelFaceDriven onFailure : $it")
                callback?.onCancelError(it)
            }
        }
    }
}
