package com.calnonex.res.component

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.empty_component.EmptyResComponent
import com.calnonex.res.component.request.BaseResponseModel
import com.calnonex.res.component.request.ResService
import com.cydelor.justshot.template.request.TemplateSourceManager
import com.cydelor.network.UrlUtils
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's resources: remote ones are fetched from the resource host into ResPathConfig's folder
 * (one folder per type) and found there by their stored state; no local resources are registered.
 */
class ResComponent : IResComponent by EmptyResComponent() {

    override fun getLocalResource(resType: Int, resName: String): LocalResource? = null

    override fun getLocalResPath(context: Context, resType: Int, resName: String): String? = null

    override fun getLocalResourceList(resType: Int): MutableList<LocalResource> = mutableListOf()

    /** The downloaded file or folder of the resource, or null until it has been downloaded and unpacked. */
    override fun getRemoteResPath(context: Context, resType: Int, resName: String): String? {
        val state = ResourceStateManager.getInstance().getResourceState(context, resName) ?: return null
        return state.path.takeIf { state.state == ResourceDownloadState.ZIP_SUCCESS && File(it).exists() }
    }

    /** The names of the downloaded resources of the type. */
    override fun getRemoteResGroupList(resTypeId: Int): MutableList<String> =
        File(ResPathConfig.getRootPath() + resTypeId).list()?.filterNot { it.endsWith(".download") }
            ?.toMutableList() ?: mutableListOf()

    /** True when the resource is not downloaded yet, or was downloaded from another URL. */
    override fun isUpdateRes(context: Context, downloadUrl: String, resType: Int, resName: String): Boolean {
        val state = ResourceStateManager.getInstance().getResourceState(context, resName) ?: return true
        return state.state != ResourceDownloadState.ZIP_SUCCESS || state.urlMd5 != md5(downloadUrl)
    }

    override fun requestRemoteRes(
        context: Context, resName: String, resType: Int, dataType: Int, subDir: String?,
        callback: IDownloadCallback?
    ) {
        // The filter panel passes the package URL here; an empty one is looked up by name.
        val downloadUrl = if (subDir.isNullOrEmpty()) null else UrlUtils.resolveUrl(context, subDir)
        TemplateSourceManager.getInstance().requestRemoteResource(context, UrlUtils.resHost, resName, resType, downloadUrl, callback)
    }

    /** The groups of the type that the resource host lists for this app version and country. */
    override fun getRemoteResGroupList(
        context: Context, resTypeId: Int, type: Int, country: String,
        error: ((String) -> Unit)?, success: ((MutableList<ResourceGroup>) -> Unit)?
    ) {
        val service = Retrofit.Builder().baseUrl(UrlUtils.resHost)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ResService::class.java)
        service.fetchResourceGroups(APP, APP, "1", resTypeId, type, country)
            .enqueue(object : Callback<BaseResponseModel<MutableList<ResourceGroup>>> {
                override fun onResponse(
                    call: Call<BaseResponseModel<MutableList<ResourceGroup>>>,
                    response: Response<BaseResponseModel<MutableList<ResourceGroup>>>
                ) {
                    val body = response.body()
                    val groups = body?.data
                    if (response.isSuccessful && body?.code == 200 && groups != null) {
                        success?.invoke(groups)
                    } else {
                        error?.invoke("code = ${body?.code ?: response.code()}, msg = ${body?.message ?: response.message()}")
                    }
                }

                override fun onFailure(call: Call<BaseResponseModel<MutableList<ResourceGroup>>>, t: Throwable) {
                    error?.invoke(t.toString())
                }
            })
    }

    private companion object {
        const val APP = "com.cydelor.justshot"
    }

    override fun requestMultieRemoteRes(
        context: Context, resType: Int, resourceMap: MutableMap<String, Pair<Int, String>>,
        callback: IMultiDownloadCallback?
    ) {
        TemplateSourceManager.getInstance().downloadResources(context, UrlUtils.resHost, resourceMap, callback)
    }
}
