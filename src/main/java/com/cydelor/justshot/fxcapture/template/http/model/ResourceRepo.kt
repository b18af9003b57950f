package com.cydelor.justshot.fxcapture.template.http.model

import android.content.Context
import com.cydelor.justshot.template.request.TemplateService
import com.cydelor.network.UrlUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The effect (fx) resource list of the server: groups of resources, each with its package info. */
class ResourceRepo {
    @SerializedName("c")
    var code: Int = 0

    @SerializedName("d")
    var data: Data? = null

    class Data {
        @SerializedName("groupList")
        var groupList: MutableList<GroupInfo> = mutableListOf()
    }

    /** One group of effects, ordered by priority (higher first). */
    class GroupInfo {
        @SerializedName("priority")
        var priority: Int = 0

        @SerializedName("resourceList")
        var resourceList: List<ResourceBean> = emptyList()
    }

    /** One effect: 1 as charge level means free, anything else pro. */
    class ResourceBean {
        @SerializedName("chargeLevel")
        var chargeLevel: Int = 1

        @SerializedName("extraObject")
        var extraObject: ExtraObject = ExtraObject()

        /** The effect package (a 7z archive of its folder), relative to the resource host or full. */
        @SerializedName("packageUrl")
        var packageUrl: String? = null
    }

    /** Extra info of an effect: the name of its file in the effect package. */
    class ExtraObject {
        @SerializedName("fileName")
        var fileName: String = ""
    }

    companion object {
        /** Asks the server's resource list (TemplateService, fx-tagged) for the effect groups; failures leave onSuccess uncalled. */
        @JvmStatic
        fun requestGroups(context: Context, onSuccess: (MutableList<GroupInfo>) -> Unit) {
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            val param = mapOf("version" to "$version", "cp" to context.packageName, "platform" to "1", "ifHttps" to "true")
            val appName = if (context.packageName == "com.cydelor.justshot") "sweetSnap" else "snapFace"
            UrlUtils.getInstance().createService(TemplateService::class.java).fetchResourceNewList(appName, param)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        val repo = try {
                            Gson().fromJson(response.body()?.string(), ResourceRepo::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        repo?.data?.takeIf { repo.code == 200 }?.let { onSuccess(it.groupList) }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    }
                })
        }
    }
}
