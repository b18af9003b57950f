/*
 * Sends template and image-enhancement requests through one shared instance, and each call builds
 * a fresh TemplateService and enqueues an asynchronous Retrofit call. The two enhancement calls
 * sign their headers from the current time, the package name and the app version, while the
 * template list sends similar values as query parameters. For the three raw-body calls, the body
 * is read as text, parsed with Gson, and passed to onSuccess only when both the HTTP status and
 * the parsed code are 200; other outcomes give onError a short message. downloadResource instead
 * relies on the converter of the Retrofit instance to build its result.
 */
package com.cydelor.justshot.template.request

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.google.gson.Gson
import com.lanrovo.compoent.cloudalgo.common.SignUtils
import com.cydelor.justshot.template.bean.TemplateResponse
import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobRequestBody
import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobResult
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceRequestBody
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceResult
import com.cydelor.network.UrlUtils
import com.cydelor.provider.AppContext
import com.cydelor.util.ConfigStore
import com.calnonex.res.component.request.BaseResponseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Only one instance exists, reached through getInstance; the private constructor stops other code
 * from creating more.
 */
class TemplateRequestManager private constructor() {

    // Built on each use, so that requests go to the host UrlUtils is set to at the time.
    private val service: TemplateService
        get() = UrlUtils.getInstance().createService(TemplateService::class.java)

    /**
     * Reads the installed version code for the context's package and returns 0 when the package
     * manager cannot find it, so callers then send "0" as the version.
     */
    private fun getVersionCode(context: Context): Int {
        val manager = context.packageManager
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            return info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Starts a super-resolution job, with platform always "1" and cp set to the package name.
     */
    fun submitEnhanceJob(context: Context, requestBody: EnhanceJobRequestBody, onError: ((msg: String) -> Unit)?,
                         onSuccess: ((body: EnhanceJobResult) -> Unit)?) {
        // The sign header is SignUtils.sign of a fixed prefix followed by this millisecond
        // timestamp and the package name, and the same value goes in timeStamp, so both must come
        // from this single clock read.
        val time = System.currentTimeMillis()
        service.createSuperResolutionTask(SignUtils.sign("YOUR_SIGN_SALT${time}${context.packageName}"), time.toString(),
                "1", context.packageName, getVersionCode(context).toString(), requestBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // isSuccessful alone accepts any 2xx status; the extra check sends, for example, a
                // 204 to the error branch as "code = 204,  msg = ...".
                if (response.isSuccessful && response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        // The whole body is read into memory here and decoded with the platform
                        // default charset, which is UTF-8 on Android.
                        val responseString = String(result.bytes())
                        try {
                            val jobResult = Gson().fromJson(responseString, EnhanceJobResult::class.java)
                            // Gson returns null for an empty body, so a blank response ends here
                            // as "code = null,  msg = null"; a parsed server code of 500 gives
                            // "code = 500,  msg = " plus the server message.
                            if (jobResult != null && jobResult.code == 200) {
                                onSuccess?.invoke(jobResult)
                            } else {
                                onError?.invoke("code = ${jobResult?.code},  msg = ${jobResult?.message}")
                            }
                        } catch (e: Exception) {
                            // Malformed JSON or a type mismatch makes Gson throw, and the caller
                            // then sees only the generic "request error".
                            e.printStackTrace()
                            onError?.invoke("request error")
                        }
                    }
                } else {
                    onError?.invoke("code = ${response.code()},  msg = ${response.message()}")
                }
            }

            // Connection failures, timeouts and cancellations arrive here, and the throwable's
            // toString becomes the error message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onError?.invoke(t.toString())
            }

        })
    }

    /**
     * Fetches the template list, always sending version, cp, platform "1" and ifHttps "true" as
     * query parameters.
     */
    fun requestTemplates(context: Context, onError: ((msg: String) -> Unit)?,
                         onSuccess: ((body: TemplateResponse) -> Unit)?) {
        val param = HashMap<String, String>()
        param["version"] = getVersionCode(context).toString()
        param["cp"] = context.packageName ?: ""
        param["platform"] = "1"
        param["ifHttps"] = "true"
        // The app name in the URL path comes from the application context, not the passed context;
        // for example, package com.cydelor.justshot gives common/sweetSnap/..., and any other
        // package gives common/snapFace/....
        val appName = if (AppContext.getContext().getPackageName() == "com.cydelor.justshot") "sweetSnap" else "snapFace"
        // With a stored country code, the request goes to the resource endpoint with an extra
        // country parameter; with none, it goes to resourceNew without it. Both branches parse and
        // report the response the same way.
        if (!TextUtils.isEmpty(ConfigStore.getCountryCode())) {
            param["country"] = ConfigStore.getCountryCode()
            service.fetchResourceList(appName, param).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful && response.code() == 200) {
                        val result = response.body()
                        if (result != null) {
                            val responseString = String(result.bytes())
                            try {
                                val templateResponse = Gson().fromJson(responseString, TemplateResponse::class.java)
                                if (templateResponse != null && templateResponse.code == 200) {
                                    onSuccess?.invoke(templateResponse)
                                } else {
                                    onError?.invoke("code = ${templateResponse?.code},  msg = ${templateResponse?.message}")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                onError?.invoke("request error")
                            }
                        }
                    } else {
                        onError?.invoke("code = ${response.code()},  msg = ${response.message()}")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onError?.invoke(t.toString())
                }

            })
        } else {
            service.fetchResourceNewList(appName, param).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful && response.code() == 200) {
                        val result = response.body()
                        if (result != null) {
                            val responseString = String(result.bytes())
                            try {
                                val templateResponse = Gson().fromJson(responseString, TemplateResponse::class.java)
                                if (templateResponse != null && templateResponse.code == 200) {
                                    onSuccess?.invoke(templateResponse)
                                } else {
                                    onError?.invoke("code = ${templateResponse?.code},  msg = ${templateResponse?.message}")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                onError?.invoke("request error")
                            }
                        }
                    } else {
                        onError?.invoke("code = ${response.code()},  msg = ${response.message()}")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onError?.invoke(t.toString())
                }

            })
        }
    }

    /**
     * Queries the state of a super-resolution job, building headers as submitEnhanceJob does, with
     * a new timestamp and signature on every call.
     */
    fun querySelectEnhance(context: Context, requestBody: SelectEnhanceRequestBody, onError: ((msg: String) -> Unit)?,
                           onSuccess: ((body: SelectEnhanceResult) -> Unit)?) {
        val time = System.currentTimeMillis()
        service.querySuperResolutionTask(SignUtils.sign("YOUR_SIGN_SALT${time}${context.packageName}"), time.toString(),
                "1", context.packageName, getVersionCode(context).toString(), requestBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful && response.code() == 200) {
                    val result = response.body()
                    if (result != null) {
                        val responseString = String(result.bytes())
                        try {
                            val selectEnhanceResult = Gson().fromJson(responseString, SelectEnhanceResult::class.java)
                            if (selectEnhanceResult != null && selectEnhanceResult.code == 200) {
                                onSuccess?.invoke(selectEnhanceResult)
                            } else {
                                onError?.invoke("code = ${selectEnhanceResult?.code},  msg = ${selectEnhanceResult?.message}")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onError?.invoke("request error")
                        }
                    }
                } else {
                    onError?.invoke("code = ${response.code()},  msg = ${response.message()}")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onError?.invoke(t.toString())
            }

        })
    }

    /**
     * Requests a resource by name and type id. The path's app name and the cp parameter are both
     * fixed to the package string shown, so the request does not vary with the running package.
     */
    fun downloadResource(context: Context, url: String, resTypeId: Int, resName: String, onError: ((msg: String) -> Unit)?,
                         successBlock: (msg: String?) -> Unit) {
        service?.fetchResource("com.cydelor.justshot", "com.cydelor.justshot", "1",
                resName, resTypeId)?.enqueue(object : Callback<BaseResponseModel<String>> {
            override fun onFailure(call: Call<BaseResponseModel<String>>, t: Throwable) {
                onError?.invoke(t.toString())
            }

            override fun onResponse(call: Call<BaseResponseModel<String>>, response: Response<BaseResponseModel<String>>) {
                // The body arrives already converted into BaseResponseModel, so there is no manual
                // Gson step here, and its code field is checked for 200 as in the other calls.
                if (response.isSuccessful && response.code() == 200) {
                    try {
                        val result = response.body()
                        if (result != null && result.code == 200) {
                            // An empty or null data field is passed on as null, so successBlock
                            // must handle null even on success.
                            successBlock.invoke(if (!TextUtils.isEmpty(result.data)) result.data else null)
                        } else {
                            onError?.invoke("request error")
                        }
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException thrown while reading the result is reported as
                        // the same generic error as a bad code.
                        onError?.invoke("request error")
                    }
                } else {
                    onError?.invoke("request error")
                }
            }

        })
    }

    companion object {
        @JvmStatic
        fun getInstance() = InstanceHolder.instance
    }

    /**
     * The instance is created when this holder object is first initialised, on the first
     * getInstance call, and JVM class initialisation runs that only once.
     */
    private object InstanceHolder {
        val instance = TemplateRequestManager()
    }
}
