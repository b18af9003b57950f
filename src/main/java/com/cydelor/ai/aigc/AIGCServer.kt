/*
 * Sends AIGC jobs to the remote service and reports each outcome to one listener. It can submit a
 * job, fetch a job's result, cancel a job and upload face images, each on its own coroutine in a
 * shared MainScope. Each call signs a fixed prefix plus the current milliseconds plus the package
 * name, and passes that timestamp, package name, version code, platform id and signature alongside
 * the payload. Outcomes go only to the callback set at the moment a call finishes; with no
 * callback set they are only logged.
 */
package com.cydelor.ai.aigc

import android.content.Context
import android.util.Log
import com.cydelor.ai.common.CacheHelper
import com.cydelor.common.utils.AppInfoUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * AIGC处理接口
 */
class AIGCServer(private val context: Context, private val service: AIGCService) {

    /**
     * MainScope combines a SupervisorJob with the main dispatcher, so one failed launch does not
     * cancel the others.
     */
    private val scope = MainScope()

    /**
     * Read once at construction and used in every signature; only uploadFaceImage also sends this
     * field, the other calls send the package name of the Context passed to them.
     */
    private var packageName = context.packageName

    /**
     * Captured once and sent as a decimal string with every call.
     */
    private var appVersionCode = AppInfoUtils.getVersionCode(context)

    private var platformId = "1"

    /**
     * Shared by all four operations and read only when a call completes, so replacing it while a
     * call is pending routes that result to the new listener.
     */
    private var callback: AigcCallback? = null

    fun setCallback(callback: AigcCallback?) {
        this.callback = callback
    }

    fun cancelAIGC(context: Context, jobId: String, userid: String) {
        scope.launch {
            // runCatching sends any exception from signing, body building or the service call to
            // the failure branch, including coroutine cancellation.
            runCatching {
                val timeMills = System.currentTimeMillis()
                // One clock read feeds both the signature and the timestamp argument, e.g. millis
                // 1234 signs prefix + "1234" + packageName and sends "1234".
                val signature = CacheHelper.sign("northwind" + timeMills + packageName)
                val paramsObject = JSONObject()
                // A JSONException is only printed, so the request would still go out with an
                // object lacking jobId.
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The body is plain JSON text such as {"jobId":"42"}.
                val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val result = service.cancelAIGC(
                    userid, timeMills.toString(),
                    context.packageName, appVersionCode.toString(), platformId, signature, true, body
                )
                result
            }.onSuccess {
                Log.d("AIGCServer", "cancelAIGC onResponse : $it,body:${it.body()}")
                callback?.onCancelSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "cancelAIGC onFailure : $it")
                callback?.onCancelFailure(it)
            }
        }
    }

    fun requestAIGC(context: Context, userid: String, params: HashMap<String, String>, imageUrls: List<String>) {
        scope.launch {
            runCatching {
                val timeMills = System.currentTimeMillis()
                val signature = CacheHelper.sign("northwind" + timeMills + packageName)
                val styleParams = JSONObject()
                styleParams.put("style", "aiGenerate")
                // With empty params the "params" key is left out entirely.
                if (params.size > 0) {
                    val paramsObject = JSONObject()
                    try {
                        for ((key, value) in params) {
                            paramsObject.put(key, value)
                        }
                        // params travels as JSON text inside a string, e.g. {"a":"1"} becomes
                        // "params":"{\"a\":\"1\"}", not a nested object.
                        styleParams.put("params", paramsObject.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val urlsParams = JSONArray()
                val urlsParamsObj = JSONObject()
                try {
                    urlsParamsObj.put("index", 0)
                    // Only the first URL is sent; an empty list throws IndexOutOfBoundsException,
                    // which this catch does not handle, so it reaches onEnqueueFailure.
                    urlsParamsObj.put("imgUrl", imageUrls[0])
                    urlsParams.put(urlsParamsObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                styleParams.put("requestUrls", urlsParams)

                val paramsObject = JSONObject()
                try {
                    // Final shape:
                    // {"styleParams":{"style":"aiGenerate","params":"…","requestUrls":[{"index":0,"imgUrl":"…"}]}}.
                    paramsObject.put("styleParams", styleParams)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestAIGC paramsObject :$paramsObject")
                val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val result = service.requestAIGC(
                    userid, timeMills.toString(),
                    context.packageName, appVersionCode.toString(), platformId, signature, true, body
                )
                result
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGC onResponse : $it,body:${it.body()}")
                callback?.onRequestSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGC onFailure : $it")
                // Submit failures use onEnqueueFailure, while successes use onRequestSuccess.
                callback?.onEnqueueFailure(it)
            }
        }
    }

    fun requestAIGCResult(context: Context, userid: String, jobId: String) {
        scope.launch {
            runCatching {
                val timeMills = System.currentTimeMillis()
                val signature = CacheHelper.sign("northwind" + timeMills + packageName)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestAIGCResult paramsObject :$paramsObject")
                val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val result = service.requestAIGCResult(
                    userid, timeMills.toString(),
                    context.packageName, appVersionCode.toString(), platformId, signature, true, body
                )
                result
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGCResult onResponse : $it,body:${it.body()}")
                callback?.onResultSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGCResult onFailure : $it")
                callback?.onResultFailure(it)
            }
        }
    }

    /**
     * No JSON body is built here; the parts go straight to the service, with arguments in a
     * different order from the other three calls, starting with packageName and ending with
     * userid, true and files.
     */
    fun uploadFaceImage(context: Context, userid: String, files: List<MultipartBody.Part>) {
        scope.launch {
            runCatching {
                val timeMills = System.currentTimeMillis()
                val signature = CacheHelper.sign("northwind" + timeMills + packageName)
                val result = service.uploadFaceImage(
                    packageName,
                    appVersionCode.toString(),
                    platformId,
                    signature,
                    timeMills.toString(),
                    userid,
                    true,
                    files
                )
                result
            }.onSuccess {
                Log.d("AIGCServer", "uploadFaceImages onResponse : $it")
                callback?.onUploadSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "uploadFaceImages onFailure : $it")
                callback?.onUploadFailure(it)
            }
        }
    }
}
